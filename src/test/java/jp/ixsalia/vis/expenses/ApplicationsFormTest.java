/*
 * Drives the application form screens end to end under Robolectric against the replacement server.
 * Each test signs in, opens a form and fills its rows through the real picker activities, then
 * reads back with get what the server stored. A picker is built from the intent the form asked to
 * start, taken with next(), and its result is handed back with receiveResult, because Robolectric
 * does not switch activities by itself. Server answers arrive on background tasks, so every step
 * that depends on them waits with waitUntil or waitForRequests.
 */
package jp.ixsalia.vis.expenses;

import static jp.ixsalia.vis.expenses.ApplicationsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;

import jp.ixsalia.vis.expenses.networks.ApiClient;
import jp.ixsalia.vis.expenses.views.activities.ApplicationAddActivity;
import jp.ixsalia.vis.expenses.views.activities.ApplicationSelectActivity;
import jp.ixsalia.vis.expenses.views.activities.ApprovalActivity;
import jp.ixsalia.vis.expenses.views.activities.AttachmentDetailActivity;
import jp.ixsalia.vis.expenses.views.activities.CodeSearchActivity;
import jp.ixsalia.vis.expenses.views.activities.DeptSelectActivity;
import jp.ixsalia.vis.expenses.views.activities.EmployeeSelectActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpenseAddActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListApplicationActivity;
import jp.ixsalia.vis.expenses.views.activities.PullDownSelectActivity;
import jp.ixsalia.vis.expenses.views.activities.RadioSelectActivity;
import jp.ixsalia.vis.expenses.views.adapters.ExpensesListApplicationAddAdapter;
import jp.ixsalia.vis.expenses.views.fragments.ExpenseListFragment;


/**
 * The application form jobs (ApplicationAddActivity), through the app's own classes, against the
 * replacement server; the helpers are ApplicationsTest's.
 */
public class ApplicationsFormTest extends AppTest {

    /** Expenses checked on the expense list → pick a form → the form opens with them and their totals. */
    @Test
    public void newApplicationFromChosenExpenses() throws Exception {
        signIn("sato");
        ExpensesListActivity home = home(2);
        ExpenseListFragment expenses = fragment(home, ExpenseListFragment.class);
        // The list fills in the background; waiting for all 20 rows makes sure the views clicked
        // next exist.
        waitUntil(() -> expenses.getListExpense().size() == 20);
        RecyclerView rows = expenses.getView().findViewById(R.id.rcvListData);
        // Checks the first two rows; these become the expenses handed to the new application.
        rows.getChildAt(0).<CheckBox>findViewById(R.id.list_item_checkbox).performClick();
        rows.getChildAt(1).<CheckBox>findViewById(R.id.list_item_checkbox).performClick();
        home.findViewById(R.id.btn_apply).performClick();

        ApplicationSelectActivity select = open(ApplicationSelectActivity.class);
        ViewGroup forms = select.findViewById(R.id.applicationNewContainer);
        // Three forms are offered, and the first one is the expense claim form that is asserted
        // next.
        waitUntil(() -> forms.getChildCount() == 3);
        View form = forms.getChildAt(0);
        assertEquals("経費精算書", form.<TextView>findViewById(R.id.app_new_item_top).getText().toString());
        form.performClick();

        ApplicationAddActivity add = open(ApplicationAddActivity.class);
        // The form's detail rows are built only after its definition has arrived, so a non-empty
        // item container is the signal that it is ready.
        waitUntil(() -> add.<ViewGroup>findViewById(R.id.appDetailItemContainer).getChildCount() > 0);
        RecyclerView attached = add.findViewById(R.id.rcvListExpenses);
        assertEquals(2, attached.getAdapter().getItemCount());
        // The expected total is the sum of the two checked amounts, formatted with the default
        // grouping. For example, 1200 + 3500 gives "4,700".
        double total = expenses.getListExpense().get(0).paymentAmount + expenses.getListExpense().get(1).paymentAmount;
        assertEquals(new DecimalFormat().format(total), value(add, "合計金額").getText().toString());
        // The period start must equal the payment date of the second checked row.
        assertEquals(expenses.getListExpense().get(1).paymentDate, value(add, "精算期間(自)").getText().toString());
        assertEquals("佐藤 太郎 (E1001)", value(add, "社員").getText().toString());
        assertEquals("現金", value(add, "支払方法").getText().toString());
    }

    /** Save a draft, a required field left empty is refused, then submit on a chosen route. */
    @Test
    public void saveDraftThenSubmit() throws Exception {
        signIn("sato");
        // openNew opens a new, empty form of the given type and name.
        ApplicationAddActivity add = openNew(5, "事前出張申請書");
        value(add, "件名").setText("大阪出張");
        value(add, "出発予定日").setText("2025/06/02");
        value(add, "帰着予定日").setText("2025/06/03");

        // The destination field is still empty here, so the request is refused with the error
        // toast and the activity stays open.
        click(add.findViewById(R.id.request_footer_button_request));
        assertEquals(add.getString(R.string.err_toast_message), ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());

        value(add, "出張先").setText("大阪支店");
        // With the destination filled in, the form is complete: save finishes the activity and
        // shows the saved toast.
        click(add.findViewById(R.id.request_footer_button_save));
        waitUntil(add::isFinishing);
        assertEquals("保存しました。", ShadowToast.getTextOfLatestToast());
        // The draft is the first unapplied application on the server; its id is used to reopen it.
        JsonObject draft = get("https://service.example//api/v5/application/get?searchType=unapplied")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("大阪出張", draft.get("title").getAsString());

        // mode 1 together with applicationId reopens a saved application for editing instead of
        // starting a new one.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ApplicationAddActivity.class)
                .putExtra("mode", 1).putExtra("applicationId", draft.get("id").getAsInt());
        ApplicationAddActivity edit = Robolectric.buildActivity(ApplicationAddActivity.class, open).setup().get();
        waitUntil(() -> edit.<ViewGroup>findViewById(R.id.appDetailItemContainer).getChildCount() > 0);
        assertEquals("大阪支店", value(edit, "出張先").getText().toString());
        click(edit.findViewById(R.id.request_footer_button_request));
        // A valid request opens the approval route dialog; the test waits until that dialog is
        // actually showing.
        waitUntil(() -> alert() != null && alert().isShowing());
        Dialog routes = alert();
        routes.<TextView>findViewById(R.id.approval_route_select_memo_value).setText("前泊します");
        // The positive button submits the application along with the memo typed into the dialog.
        routes.findViewById(R.id.positive_button).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("申請しました。", ShadowToast.getTextOfLatestToast());
        JsonObject applied = get("https://service.example//api/v5/application/" + draft.get("id").getAsInt() + "?proxyUserCode=");
        // The status read back from the server confirms that the draft was submitted.
        assertEquals("applied", applied.get("applicationStatus").getAsString());
    }

    /** A save the server refuses (changed meanwhile) shows its message and keeps the form open. */
    @Test
    public void refusedSaveKeepsTheForm() throws Exception {
        signIn("sato");
        // Opens the existing application 3 for editing, as it stands on the server now.
        ApplicationAddActivity edit = openSaved(3);
        JsonObject other = get("https://expense.example//api/v5/application/3?proxyUserCode=");
        // Saving application 3 directly through ApiClient changes the server's copy after the form
        // loaded it, so the form's own save is then refused.
        new ApiClient().postWithToken("https://expense.example//api/v5/application/save", other);
        value(edit, "件名").setText("5月 備品購入（追加）");
        click(edit.findViewById(R.id.request_footer_button_save));
        // Matches only part of the server's refusal message, then checks that the form stays open.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("他の操作"));
        assertTrue(!edit.isFinishing());
    }

    /** Typed amounts recomputed by calc into the formula field; a radio choice, a code master pick, a ticked box. */
    @Test
    public void fillFormWithPickersAndFormula() throws Exception {
        signIn("sato");
        ApplicationAddActivity add = openNew(3, "経費使用伺書");
        value(add, "件名").setText("展示会出展");
        value(add, "目的").setText("出展準備");
        value(add, "予定日").setText("2025/07/01");
        TextView quantity = value(add, "数量");
        quantity.setText("3");
        // setText alone does not start the calculation; losing focus does, so the test calls the
        // focus listener directly.
        quantity.getOnFocusChangeListener().onFocusChange(quantity, false);
        TextView price = value(add, "単価");
        price.setText("12000");
        price.getOnFocusChangeListener().onFocusChange(price, false);
        // 3 × 12000 = 36000, written into the formula field by the calc request.
        waitUntil(() -> "36000".equals(value(add, "予定金額").getText().toString()));
        waitForRequests(); // a calc still on its way writes its values over a later pick

        // Tapping the row starts RadioSelectActivity; next() returns the intent it asked for.
        row(add, "区分").performClick();
        Intent asked = next();
        RadioSelectActivity radio = Robolectric.buildActivity(RadioSelectActivity.class, asked).setup().get();
        RecyclerView choices = radio.findViewById(R.id.select_list);
        choices.getChildAt(0).findViewById(R.id.radio).performClick();
        radio.findViewById(R.id.rightTextButton).performClick();
        // Hands the picker's result code and intent to the form, as onActivityResult would receive
        // them.
        shadowOf(add).receiveResult(asked, shadowOf(radio).getResultCode(), shadowOf(radio).getResultIntent());
        assertEquals("社内", value(add, "区分").getText().toString());

        row(add, "取引先").performClick();
        asked = next();
        CodeSearchActivity search = Robolectric.buildActivity(CodeSearchActivity.class, asked).setup().get();
        RecyclerView masters = search.findViewById(R.id.rcvListData);
        // The code master list holds three rows, and the second one is picked.
        waitUntil(() -> masters.getAdapter().getItemCount() == 3);
        masters.getChildAt(1).performClick();
        shadowOf(add).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("北辰工業株式会社", value(add, "取引先").getText().toString());
        // Ticks the form's checkbox, which is saved as item 310 with the value "true".
        add.findViewById(R.id.app_item_checkbox).performClick();

        click(add.findViewById(R.id.request_footer_button_save));
        waitUntil(add::isFinishing);
        JsonObject saved = get("https://expense.example//api/v5/application/get?searchType=unapplied").getAsJsonArray("data").get(0).getAsJsonObject();
        // The stored amount must equal the calculated 36000.
        assertEquals(36000, saved.get("amount").getAsInt());
        String body = get("https://expense.example//api/v5/application/" + saved.get("id").getAsInt() + "?proxyUserCode=").get("body").toString();
        // The body must carry the radio choice, the picked master's code and the checkbox entry
        // exactly as serialised.
        assertTrue(body, body.contains("社内") && body.contains("C002") && body.contains("{\"id\":310,\"reserveId\":0,\"value\":\"true\"}"));
    }

    /** The form's pickers, reached from its rows: a department and an employee searched as typed, a pull-down. */
    @Test
    public void pickersFromFormRows() throws Exception {
        signIn("sato");
        ApplicationAddActivity add = openNew(3, "経費使用伺書");
        // The department picker lists three rows before the search word narrows them to one.
        searchAndPick(add, "担当部門", DeptSelectActivity.class, 3, "経理");
        assertEquals("経理課", value(add, "担当部門").getText().toString());
        searchAndPick(add, "同行者", EmployeeSelectActivity.class, 5, "鈴木");
        assertEquals("鈴木 花子", value(add, "同行者").getText().toString());

        // A second new form of another type is opened, because this one has the pull-down row.
        ApplicationAddActivity expenses = openNew(1, "経費精算書");
        row(expenses, "支払方法").performClick();
        Intent asked = next();
        PullDownSelectActivity pullDown = Robolectric.buildActivity(PullDownSelectActivity.class, asked).setup().get();
        ((RecyclerView) pullDown.findViewById(R.id.select_list)).getChildAt(1).performClick();
        // The second pull-down row was clicked, so its text is the one asserted below.
        shadowOf(expenses).receiveResult(asked, shadowOf(pullDown).getResultCode(), shadowOf(pullDown).getResultIntent());
        assertEquals("法人カード", value(expenses, "支払方法").getText().toString());
    }

    /**
     * Taps the form's row, waits for the picker's all rows, types word into its search, picks the
     * one row left and hands the picker's result back to the form.
     */
    private static void searchAndPick(ApplicationAddActivity add, String label, Class<? extends Activity> picker, int all, String word) {
        row(add, label).performClick();
        Intent asked = next();
        Activity screen = Robolectric.buildActivity(picker, asked).setup().get();
        RecyclerView rows = screen.findViewById(R.id.select_list);
        // The full list must arrive before typing; otherwise the filter would run over an empty
        // list.
        waitUntil(() -> rows.getAdapter().getItemCount() == all);
        ((EditText) screen.findViewById(R.id.edtSearch)).setText(word);
        // Waits for both the adapter count and the laid-out child count to be 1, because the click
        // goes to the child view.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        shadowOf(add).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Trip dates picked → calc gives the trip days, the allowance rows (per day × days) and their total;
     * with an expense added the claim is applied, and its first approver approves it from the detail.
     */
    @Test
    public void allowanceFromTripDates() throws Exception {
        signIn("sato");
        ApplicationAddActivity add = openNew(4, "出張旅費精算書");
        // The month argument is zero-based: 5 shows as 06 in the text asserted below.
        pickDateTime(row(add, "出発日時"), 2025, 5, 2, 9, 0);
        pickDateTime(row(add, "帰着日時"), 2025, 5, 4, 18, 30);
        assertEquals("2025/06/04 18:30", value(add, "帰着日時").getText().toString());
        TextView days = value(add, "出張日数");
        // Losing focus starts the calc that derives the trip days and allowances.
        days.getOnFocusChangeListener().onFocusChange(days, false);
        // Both ends are counted: departure day 2 through return day 4 gives 3 days.
        waitUntil(() -> "3".equals(value(add, "出張日数").getText().toString()));
        assertEquals("¥6,000", value(add, "日当").getText().toString());
        assertEquals("1000円 × 3日", row(add, "宿泊手当").<TextView>findViewById(R.id.app_item_sub_label).getText().toString());
        // The allowance total is the daily allowance of 6,000 plus lodging of 1000 × 3 = 3,000,
        // which makes 9,000.
        assertEquals("9,000", value(add, "手当計").getText().toString());

        value(add, "件名").setText("名古屋出張");
        value(add, "出張先").setText("名古屋支店");
        addExpenses(add, 1);
        waitForRequests();
        // Remembers the dialog shown before, so the wait below picks up the new route dialog and
        // not an older one.
        Dialog before = alert();
        click(add.findViewById(R.id.request_footer_button_request));
        waitUntil(() -> alert() != before && alert().isShowing());
        alert().findViewById(R.id.positive_button).performClick();
        waitUntil(add::isFinishing);
        // The submitted claim is the first entry in the applied list.
        int id = get("https://expense.example//api/v5/application/get?searchType=applied").getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();

        // Signs in as another seeded login, the claim's first approver; the stored tokens and user
        // are replaced.
        signIn("suzuki");
        // mode 1 with approvalId opens the approval detail of that application.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ApprovalActivity.class).putExtra("mode", 1).putExtra("approvalId", id);
        ApprovalActivity detail = Robolectric.buildActivity(ApprovalActivity.class, open).setup().get();
        waitUntil(() -> "名古屋出張".equals(detail.<TextView>findViewById(R.id.title).getText().toString()));
        detail.findViewById(R.id.request_footer_button_approvalall).performClick();
        ApprovalsTest.confirm("確認しました");
        waitUntil(detail::isFinishing);
        // step(id, 1) reads the status of the first approval step from the server.
        assertEquals("承認", ApprovalsTest.step(id, 1).get("status").getAsString());
    }

    /** Attach a file (the form allows one), save; reopen, view it and delete it, save again. */
    @Test
    public void attachViewAndDeleteFile() throws Exception {
        signIn("sato");
        // Grants the image permission, so the attach flow goes on to the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.png");
        // Writes the decoded bytes to a cache file that the chooser result below points to.
        Files.write(png.toPath(), Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0));
        ApplicationAddActivity add = openNew(1, "経費精算書");
        value(add, "件名").setText("5月 資料代");
        row(add, "添付ファイル").findViewById(R.id.app_item_attachment).performClick();
        ((androidx.appcompat.app.AlertDialog) alert()).getListView().performItemClick(null, 1, 1);
        // Returns the file's Uri as the chooser's result.
        shadowOf(add).receiveResult(next(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The attachment row shows the file count, which is 1 once the file has been taken.
        waitUntil(() -> "1".equals(value(add, "添付ファイル").getText().toString()));

        row(add, "添付ファイル").findViewById(R.id.app_item_attachment).performClick();
        TextView refusal = alert().findViewById(android.R.id.message);
        // The form allows one file, so a second tap is refused with the limit message, formatted
        // with "1".
        assertEquals(String.format(add.getString(R.string.L00076), "1"), refusal.getText().toString());
        click(add.findViewById(R.id.request_footer_button_save));
        waitUntil(add::isFinishing);
        int id = get("https://expense.example//api/v5/application/get?searchType=unapplied").getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
        // The saved body contains the file name.
        assertTrue(get("https://expense.example//api/v5/application/" + id + "?proxyUserCode=").get("body").toString().contains("receipt.png"));

        ApplicationAddActivity edit = openSaved(id);
        RecyclerView files = row(edit, "添付ファイル").findViewById(R.id.list_attachment_files);
        // Tapping the thumbnail asks to start AttachmentDetailActivity.
        files.getChildAt(0).findViewById(R.id.imageView).performClick();
        Intent viewer = next();
        AttachmentDetailActivity detail = Robolectric.buildActivity(AttachmentDetailActivity.class, viewer).setup().get();
        Dialog before = alert();
        detail.findViewById(R.id.btn_delete).performClick();
        waitUntil(() -> alert() != before);
        // Confirms the delete in the dialog that the delete button opened.
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(detail::isFinishing);
        // Passing the viewer's result back makes the form drop the file from its list.
        shadowOf(edit).receiveResult(viewer, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(0, files.getAdapter().getItemCount());
        click(edit.findViewById(R.id.request_footer_button_save));
        waitUntil(edit::isFinishing);
        // After the save, the file name must be gone from the stored body.
        assertTrue(!get("https://expense.example//api/v5/application/" + id + "?proxyUserCode=").get("body").toString().contains("receipt.png"));
    }

    /** Add two existing expenses to a new application (temp save, expense picker), edit one, remove one, save. */
    @Test
    public void addAndRemoveExpenses() throws Exception {
        signIn("sato");
        ApplicationAddActivity add = openNew(1, "経費精算書");
        value(add, "件名").setText("6月 立替精算");
        RecyclerView attached = addExpenses(add, 2);
        // 7,700 is the sum of the first two untreated expenses.
        assertEquals("7,700", value(add, "合計金額").getText().toString());

        // Measures and lays out the list at 1080 × 1920, so that both rows have child views to
        // click.
        attached.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        attached.layout(0, 0, 1080, 1920);
        ExpensesListApplicationAddAdapter rows = (ExpensesListApplicationAddAdapter) attached.getAdapter();
        // Keeps the old amount of row 1 to work out the expected total after the edit.
        double edited = rows.getListData().get(1).paymentAmount;
        attached.getChildAt(1).findViewById(R.id.expense_list_item).performClick();
        Intent asked = next();
        ExpenseAddActivity form = Robolectric.buildActivity(ExpenseAddActivity.class, asked).setup().get();
        TextView money = form.findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value);
        waitUntil(() -> money.getText().length() > 0);
        money.setText("1000");
        form.findViewById(R.id.rightTextButton).performClick();
        waitUntil(form::isFinishing);
        shadowOf(add).receiveResult(asked, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The edited amount reaches the adapter's data only after the form has handled the result.
        waitUntil(() -> rows.getListData().get(1).paymentAmount == 1000);
        // Example: if row 1 was 2,500, the total becomes 7700 - 2500 + 1000 = 6,200.
        assertEquals(new DecimalFormat().format(7700 - edited + 1000), value(add, "合計金額").getText().toString());

        double removed = rows.getListData().get(0).paymentAmount;
        // Removes row 0 with its flick button, leaving only the edited row, so the total becomes
        // 1,000.
        attached.getChildAt(0).findViewById(R.id.flick_button_application_remove).performClick();
        waitUntil(() -> attached.getAdapter().getItemCount() == 1);
        assertEquals("1,000", value(add, "合計金額").getText().toString());
        waitForRequests(); // the save that the edit started must answer first: its rowVersion goes with the next save
        click(add.findViewById(R.id.request_footer_button_save));
        waitUntil(add::isFinishing);
        JsonObject draft = get("https://expense.example//api/v5/application/get?searchType=unapplied").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("6月 立替精算", draft.get("title").getAsString());
        // The stored amount is compared with 1000 at zero tolerance.
        assertEquals(1000, draft.get("amount").getAsDouble(), 0);
    }

    /** Turning the device rebuilds a new form, its expense section included. */
    @Test
    public void newFormSurvivesRecreation() throws Exception {
        signIn("sato");
        // Builds a controller from the intent of a newly opened form, so that recreate can be
        // driven.
        ActivityController<ApplicationAddActivity> form = Robolectric.buildActivity(ApplicationAddActivity.class, openNew(1, "経費精算書").getIntent()).setup();
        waitUntil(() -> form.get().<ViewGroup>findViewById(R.id.appDetailItemContainer).getChildCount() > 0);
        // recreate destroys and rebuilds the activity as a configuration change does, so the new
        // instance has to load its rows again.
        ApplicationAddActivity turned = form.recreate().get();
        waitUntil(() -> turned.<ViewGroup>findViewById(R.id.appDetailItemContainer).getChildCount() > 0);
        assertEquals(View.VISIBLE, turned.findViewById(R.id.expenseInAppDetailContainer).getVisibility());
    }

    /** Adds the first count untreated expenses through the form's expense picker; the form's expense rows. */
    private static RecyclerView addExpenses(ApplicationAddActivity add, int count) {
        // The add button opens a choice list; item 0 leads to picking existing expenses once the
        // positive button is pressed.
        add.findViewById(R.id.expenseInAppBtnAdd).performClick();
        ((androidx.appcompat.app.AlertDialog) alert()).getListView().performItemClick(null, 0, 0);
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent asked = next();
        ExpensesListApplicationActivity picker = Robolectric.buildActivity(ExpensesListApplicationActivity.class, asked).setup().get();
        RecyclerView untreated = picker.findViewById(R.id.rcvListExpenses);
        // Waits for all 20 untreated expenses before clicking, because the clicks go to the
        // laid-out rows.
        waitUntil(() -> untreated.getAdapter().getItemCount() == 20);
        for (int i = 0; i < count; i++) {
            // Clicks the first count rows to select them.
            untreated.getChildAt(i).performClick();
        }
        picker.findViewById(R.id.request_footer_button_ok).performClick();
        shadowOf(add).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        RecyclerView attached = add.findViewById(R.id.rcvListExpenses);
        // Waits until the form shows count attached rows, then returns that list.
        waitUntil(() -> attached.getAdapter().getItemCount() == count);
        return attached;
    }
}
