/*
 * Drives the expense screens end to end under Robolectric: each test signs in, builds the home
 * activity and moves from screen to screen by clicking views. The next started intent is captured
 * with next(), and a child screen's result is handed back to its parent with receiveResult, since
 * a started activity is not run on its own here. Server replies are awaited with the inherited
 * waitUntil and waitForRequests. Outcomes are checked on screen and by reading the stored expense
 * back through ApiClient. Dialogs and popups are read as the latest one the application shadow
 * recorded, so a test notes the current dialog before an action and then waits for a different
 * one.
 */
package jp.ixsalia.vis.expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseResponseDto;
import jp.ixsalia.vis.expenses.networks.ApiClient;
import jp.ixsalia.vis.expenses.views.activities.AllowanceActivity;
import jp.ixsalia.vis.expenses.views.activities.ApplicationSelectActivity;
import jp.ixsalia.vis.expenses.views.activities.CategorySelectActivity;
import jp.ixsalia.vis.expenses.views.activities.ConditionsActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpenseAddActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;
import jp.ixsalia.vis.expenses.views.activities.HojyoKamokuSelectActivity;
import jp.ixsalia.vis.expenses.views.activities.KamokuSelectActivity;
import jp.ixsalia.vis.expenses.views.activities.RouteActivity;
import jp.ixsalia.vis.expenses.views.activities.SelectActivity;
import jp.ixsalia.vis.expenses.views.activities.StationSearchActivity;
import jp.ixsalia.vis.expenses.views.fragments.ExpenseListFragment;

/**
 * The expense jobs, each from the home screen through the app's own classes, against the
 * replacement server (stubs/server, seed: sato has 22 untreated business expenses, 2 in an
 * application, 1 personal).
 */
public class ExpensesTest extends AppTest {

    /**
     * Home page 2: first page, the next on scroll, search, filter, an empty list, pull to refresh
     * (offline, the pull only stops the spinner).
     */
    @Test
    public void expenseList() throws Exception {
        ExpensesListActivity home = home();
        ExpenseListFragment list = fragment(home, ExpenseListFragment.class);
        // home() has already waited for the first page of 20 rows, so index 0 is the newest
        // untreated expense.
        assertEquals("ネットカフェ", list.getListExpense().get(0).subject);

        RecyclerView rows = list.getView().findViewById(R.id.rcvListData);
        // Scrolling near the end of the 20 loaded rows makes the list fetch the next page; with 22
        // untreated expenses that page brings 2 rows, so the size becomes 22.
        rows.scrollToPosition(19);
        waitUntil(() -> list.getListExpense().size() == 22);
        assertEquals("カフェ・ド・ランブル", list.getListExpense().get(21).subject);

        home.findViewById(R.id.btnApplicationsearch).performClick();
        EditText search = home.findViewById(R.id.edtSearch);
        search.setText("タクシー");
        // The IME search action submits the word; only the 2 expenses whose subject holds it
        // remain, in the order the server returns them.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> list.getListExpense().size() == 2);
        assertEquals(List.of("日の丸交通タクシー", "東京無線タクシー"), subjects(list.getListExpense()));

        // The card tagged "xxx2" in the view pager opens the search-type popup; popup() returns
        // the latest popup the application shadow recorded.
        home.mViewPager.findViewWithTag("xxx2").findViewById(R.id.expenses_card_item_left).performClick();
        popup().getContentView().findViewById(R.id.view_item_search_type_2).performClick();
        // Lets the reload for type 2 finish before the card is tapped again, and the next assert
        // checks that the popup can be reopened.
        waitForRequests();
        home.mViewPager.findViewWithTag("xxx2").findViewById(R.id.expenses_card_item_left).performClick();
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.view_item_search_type_3).performClick();
        // Type 3 combined with the search word gives no rows, so the fragment shows its empty
        // label.
        waitUntil(() -> list.getListExpense().isEmpty());
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.tv_no_item).getVisibility());

        home.findViewById(R.id.btnApplicationsearch).performClick();
        SwipeRefreshLayout refresh = list.getView().findViewById(R.id.refresh);
        // offline() cuts the connection and returns the Runnable that restores it, so every
        // request after it fails until online.run() is called.
        Runnable online = offline();
        refresh.setRefreshing(true); // as a pull does before it calls the listener
        // The listener is taken by reflection and called directly, because no swipe gesture is
        // simulated; offline, it only clears the spinner.
        refreshListener(refresh).onRefresh();
        assertFalse(refresh.isRefreshing());
        online.run();
        refreshListener(refresh).onRefresh();
        // Online, the refresh reloads the list: 2 rows, the first with applicationId 1, and the
        // spinner is off again.
        waitUntil(() -> list.getListExpense().size() == 2 && !refresh.isRefreshing());
        assertEquals(1, list.getListExpense().get(0).applicationId);
    }

    /**
     * New expense: refused while the payee is empty; the payee suggests the category, the amount
     * goes to the 10 % bucket; saved through periodcheck, check and add; OK on the reply's offer
     * gives a blank form for the next entry.
     */
    @Test
    public void newExpense() throws Exception {
        ExpensesListActivity home = home();
        fragment(home, ExpenseListFragment.class).getView().findViewById(R.id.btn_add).performClick();
        ExpenseAddActivity form = next(home, ExpenseAddActivity.class);

        // With the payee still empty, save shows the payee row's warning text and sends nothing.
        save(form);
        TextView warning = form.findViewById(R.id.view_expense_item_payee).findViewById(R.id.expense_item_payee_warning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals(form.getString(R.string.toast_subject_empty_normal), warning.getText().toString());

        EditText payee = (EditText) value(form, R.id.view_expense_item_payee);
        payee.setText("東京無線タクシー");
        // The search action on the payee has the app look up a category for it; the wait ends once
        // the category row reads the suggested one.
        payee.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> value(form, R.id.view_expense_item_category).getText().toString().equals("タクシー"));
        value(form, R.id.view_expense_item_money).setText("2350");
        // The whole amount lands in the 10 % row and is shown with a thousands separator: 2350
        // becomes "2,350".
        assertEquals("2,350", value(form, R.id.view_expense_item_money_tax10).getText().toString());
        value(form, R.id.view_expense_item_memo).setText("客先から帰社");
        // The dialog shown before saving is noted so that waitForDialog returns only the reply to
        // this save.
        Dialog before = alert();
        save(form);
        AlertDialog done = (AlertDialog) waitForDialog(before);
        assertTrue(message(done).contains("続けて"));
        // The positive button takes the offer to continue: the form clears the payee and stays
        // open rather than finishing.
        tap(done.getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> value(form, R.id.view_expense_item_payee).getText().length() == 0);
        assertFalse(form.isFinishing());

        form.onBackPressed();
        // Leaving the form puts the ids of the expenses saved in this session under "expense" in
        // the result; index 0 is the one saved above.
        long[] ids = shadowOf(form).getResultIntent().getLongArrayExtra("expense");
        GetExpenseResponseDto.ExpenseDetail stored = stored(ids[0]);
        assertEquals("東京無線タクシー", stored.subject);
        // 102 is the category id the server stored for the suggested category.
        assertEquals(102, stored.categoryId);
        assertEquals(2350, stored.tax10PaymentAmount, 0);
        assertEquals("客先から帰社", stored.memo);
    }

    /**
     * Open an untreated expense, pick another category from the groups, save (change); an expense
     * in an application opens for display only.
     */
    @Test
    public void editExpense() throws Exception {
        ExpensesListActivity home = home();
        ExpenseListFragment list = fragment(home, ExpenseListFragment.class);
        // Row 1 of the first page is the "レストラン 青山" expense; the form loads it from the server,
        // hence the wait on the payee.
        row(list, 1).findViewById(R.id.expense_list_item).performClick();
        ExpenseAddActivity form = next(home, ExpenseAddActivity.class);
        waitUntil(() -> value(form, R.id.view_expense_item_payee).getText().toString().equals("レストラン 青山"));
        // An existing untreated expense gets the L0003 label on the save button.
        assertEquals(form.getString(R.string.L0003), ((TextView) form.findViewById(R.id.rightTextButton)).getText().toString());

        // Pending requests finish first so the picker opens with the category data in place.
        waitForRequests();
        form.findViewById(R.id.view_expense_item_category).performClick();
        CategorySelectActivity picker = next(form, CategorySelectActivity.class);
        ExpandableListView groups = picker.findViewById(R.id.select_list);
        groups.expandGroup(3);
        // With groups 0 to 2 collapsed, flat positions 0, 1 and 2 are those group headers, 3 is
        // the header of group 3 and 4 its first child, which is the category "会議費".
        groups.performItemClick(null, 4, 0);
        // The picker's result intent goes back to the form by hand, as the form's onActivityResult
        // would receive it.
        shadowOf(form).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("会議費", value(form, R.id.view_expense_item_category).getText().toString());
        value(form, R.id.view_expense_item_memo).setText("取引先と打合せ");
        save(form);
        waitUntil(form::isFinishing);
        GetExpenseResponseDto.ExpenseDetail stored = stored(19);
        assertEquals(401, stored.categoryId);
        assertEquals("取引先と打合せ", stored.memo);
        // 19 is the id of the row just edited; one change moves its rowVersion to "2".
        assertEquals("2", stored.rowVersion);

        home.mViewPager.findViewWithTag("xxx2").findViewById(R.id.expenses_card_item_left).performClick();
        // Without a search word, type 3 lists the 2 expenses that are in an application.
        popup().getContentView().findViewById(R.id.view_item_search_type_3).performClick();
        waitUntil(() -> list.getListExpense().size() == 2);
        row(list, 0).findViewById(R.id.expense_list_item).performClick();
        ExpenseAddActivity shown = next(home, ExpenseAddActivity.class);
        waitUntil(() -> value(shown, R.id.view_expense_item_payee).getText().toString().equals("北辰工業株式会社"));
        // An expense in an application opens for display only: the save button is hidden and the
        // amount cannot be edited.
        assertEquals(View.GONE, shown.findViewById(R.id.rightTextButton).getVisibility());
        assertFalse(value(shown, R.id.view_expense_item_money).isEnabled());
    }

    /**
     * Transport expense: the latest category and a route from history; RouteActivity with its via
     * removed, a station search for the arrival and the conditions (shinkansen, green seats, no IC
     * card); the fare from the server; saved, then reloaded with its route.
     */
    @Test
    public void transportExpense() throws Exception {
        ExpensesListActivity home = home();
        ExpenseListFragment list = fragment(home, ExpenseListFragment.class);
        list.getView().findViewById(R.id.btn_add).performClick();
        ExpenseAddActivity form = next(home, ExpenseAddActivity.class);
        // The transport tab preselects the latest transport category, which the wait checks.
        form.findViewById(R.id.tab_transport).performClick();
        waitUntil(() -> value(form, R.id.view_expense_item_category).getText().toString().equals("電車・バス"));

        EditText place = (EditText) value(form, R.id.view_expense_item_payee);
        place.setText("みなと");
        waitUntil(() -> {
            // The search action is sent again on every poll until a history popup exists, so an
            // action sent before the history has loaded does not end the test.
            place.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            return popup() != null;
        });
        // The popup's RecyclerView is not laid out in the activity window, so item() lays it out
        // before reading row 0; picking the history entry fills the payee and starts
        // RouteActivity.
        item((RecyclerView) popup().getContentView(), 0).findViewById(R.id.list_item_route_history).performClick();
        assertEquals("株式会社みなと商会", place.getText().toString());

        RouteActivity route = next(form, RouteActivity.class);
        View via = route.findViewById(R.id.view_route_item_via_1);
        assertEquals("品川", ((TextView) via.findViewById(R.id.route_via_value)).getText().toString());
        // Deleting the only via hides its row, so the route runs straight from departure to
        // arrival.
        via.findViewById(R.id.button_delete).performClick();
        assertEquals(View.GONE, via.getVisibility());
        route.findViewById(R.id.view_route_item_to).performClick();
        StationSearchActivity station = next(route, StationSearchActivity.class);
        ((EditText) station.findViewById(R.id.search_text)).setText("しんよこ");
        ListView stations = station.findViewById(R.id.station_search_list);
        waitUntil(() -> stations.getAdapter().getCount() == 1);
        // The one station that matches the reading is picked and handed back to RouteActivity as
        // the arrival.
        shadowOf(stations).performItemClick(0);
        shadowOf(route).receiveResult(station.getIntent(), Activity.RESULT_OK, shadowOf(station).getResultIntent());

        route.findViewById(R.id.view_route_item_conditions).performClick();
        ConditionsActivity conditions = next(route, ConditionsActivity.class);
        conditions.findViewById(R.id.view_condition_item_shinkansen).performClick();
        // findViewById returns the first switch in the tree, which is turned off here.
        conditions.findViewById(R.id.condition_item_btn_switch).performClick();
        conditions.findViewById(R.id.view_condition_item_surcharge_kind).performClick();
        SelectActivity kinds = next(conditions, SelectActivity.class);
        // Item 2 of the surcharge kinds is the one whose label is L10059.
        shadowOf((ListView) kinds.findViewById(R.id.select_list)).performItemClick(2);
        shadowOf(conditions).receiveResult(kinds.getIntent(), Activity.RESULT_OK, shadowOf(kinds).getResultIntent());
        assertEquals(conditions.getString(R.string.L10059), ((TextView) conditions.findViewById(R.id.condition_item_value)).getText());
        // The conditions are confirmed and returned, and RouteActivity asks the server for routes
        // with them.
        conditions.findViewById(R.id.rightTextButton).performClick();
        shadowOf(route).receiveResult(conditions.getIntent(), Activity.RESULT_OK, shadowOf(conditions).getResultIntent());

        ListView routes = route.findViewById(R.id.route_list);
        // The route list fills asynchronously, so the wait checks both that it has rows and that
        // row 0 is the expected route.
        waitUntil(() -> routes.getAdapter().getCount() > 0 && routes.getAdapter().getItem(0).equals("東京 - 東海道新幹線 - 新横浜"));
        shadowOf(routes).performItemClick(0);
        shadowOf(form).receiveResult(route.getIntent(), Activity.RESULT_OK, shadowOf(route).getResultIntent());
        assertEquals("東京 - 東海道新幹線 - 新横浜", value(form, R.id.view_expense_item_route).getText().toString());
        // The fare for the chosen route arrives from the server and is formatted: 4460 shows as
        // "4,460".
        assertEquals("4,460", value(form, R.id.view_expense_item_money).getText().toString());

        Dialog before = alert();
        save(form);
        // The negative button declines to continue, so the form finishes and sets its result with
        // the saved ids.
        tap(((AlertDialog) waitForDialog(before)).getButton(DialogInterface.BUTTON_NEGATIVE));
        long[] ids = shadowOf(form).getResultIntent().getLongArrayExtra("expense");
        GetExpenseResponseDto.ExpenseDetail stored = stored(ids[0]);
        // The stored route lists only its stations, separated by a colon; the removed via is not
        // among them.
        assertEquals("東京:新横浜", stored.viaList);
        assertEquals(4460, stored.fare, 0);

        // A refresh reloads the list so that the new expense appears as row 0 before it is
        // reopened.
        refreshListener(list.getView().findViewById(R.id.refresh)).onRefresh();
        waitUntil(() -> list.getListExpense().get(0).id == ids[0]);
        row(list, 0).findViewById(R.id.expense_list_item).performClick();
        ExpenseAddActivity reopened = next(home, ExpenseAddActivity.class);
        // The reopened form loads the route back from the server, hence the wait before checking
        // the payee.
        waitUntil(() -> value(reopened, R.id.view_expense_item_route).getText().toString().equals("東京 - 東海道新幹線 - 新横浜"));
        assertEquals("株式会社みなと商会", value(reopened, R.id.view_expense_item_payee).getText().toString());
    }

    /**
     * Receipt image from a file: uploaded, read by the OCR stand-in (from the file name), the form
     * filled after asking (a payee was typed), the image viewed and removed.
     */
    @Test
    public void receiptImage() throws Exception {
        ExpensesListActivity home = home();
        fragment(home, ExpenseListFragment.class).getView().findViewById(R.id.btn_add).performClick();
        ExpenseAddActivity form = next(home, ExpenseAddActivity.class);
        value(form, R.id.view_expense_item_payee).setText("ルノアール");
        // The date, payee and amount that the form receives later are read from this file name.
        File file = new File(form.getFilesDir(), "2025-06-20_喫茶ルノアール_1,200円.jpg");
        // A blank 800 x 600 JPEG makes the file a readable image for the upload.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // Granting the image permission keeps the picker path from stopping at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        form.findViewById(R.id.view_expense_item_evidence).performClick();
        AlertDialog choose = (AlertDialog) alert();
        // Item 1 of the source chooser opens the document picker, whose intent the next line
        // takes.
        shadowOf(choose.getListView()).performItemClick(1);
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Dialog before = alert();
        // The picker's reply points at the written file; the form uploads it and, because a payee
        // was typed, asks before replacing the form's values.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AlertDialog replace = (AlertDialog) waitForDialog(before);
        assertTrue(message(replace).contains("喫茶ルノアール"));
        tap(replace.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("喫茶ルノアール", value(form, R.id.view_expense_item_payee).getText().toString());
        // The date is taken from the file name and shown as yyyy/MM/dd: 2025-06-20 becomes
        // 2025/06/20.
        assertEquals("2025/06/20", ((TextView) form.findViewById(R.id.expense_item_date_value)).getText().toString());
        assertEquals("1,200", value(form, R.id.view_expense_item_money).getText().toString());
        assertEquals("会議費", value(form, R.id.view_expense_item_category).getText().toString());

        form.findViewById(R.id.view_expense_item_evidence).performClick();
        // Once an image is attached, tapping the evidence row opens the image view instead of the
        // chooser.
        waitUntil(() -> form.findViewById(R.id.fragment_receipt_imageview_imgview) != null);
        before = alert();
        // The delete handler is called directly; its view argument is not needed here, so null is
        // passed.
        form.onTouchDeleteReceiptButton(null);
        tap(((AlertDialog) waitForDialog(before)).getButton(DialogInterface.BUTTON_POSITIVE));
        // After the removal the row shows the L10088 text again and the button for adding an image
        // is back.
        assertEquals(form.getString(R.string.L10088), ((TextView) form.findViewById(R.id.pic_explain)).getText().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.expense_item_btn_evidence).getVisibility());
    }

    /**
     * The account, sub-account and department pickers, as the application form opens them: listed
     * from the server, narrowed by a search, the pick handed back; the department picker's toolbar
     * shows the title it is opened with.
     */
    @Test
    public void accountPickers() throws Exception {
        signIn("sato");
        // Each picker is built directly with the extras the application form passes: a title, a
        // viewId, and for the sub-account picker the id of the account.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), KamokuSelectActivity.class).putExtra("title", "勘定科目").putExtra("viewId", 7);
        KamokuSelectActivity kamoku = Robolectric.buildActivity(KamokuSelectActivity.class, open).setup().get();
        RecyclerView accounts = kamoku.findViewById(R.id.select_list);
        // Six accounts come from the server; typing "交" narrows them to the 2 that contain it.
        waitUntil(() -> accounts.getAdapter().getItemCount() == 6);
        ((EditText) kamoku.findViewById(R.id.edtSearch)).setText("交");
        waitUntil(() -> accounts.getAdapter().getItemCount() == 2);
        item(accounts, 0).performClick();
        Intent account = shadowOf(kamoku).getResultIntent();
        // The pick returns its key, name and code as strings: "1", "旅費交通費", "6101".
        assertEquals(List.of("1", "旅費交通費", "6101"), List.of(account.getStringExtra("resultKey"), account.getStringExtra("resultString"), account.getStringExtra("resultCode")));

        // kamokuId "1" is the account picked above, whose 3 sub-accounts are listed.
        open = new Intent(RuntimeEnvironment.getApplication(), HojyoKamokuSelectActivity.class).putExtra("title", "補助科目").putExtra("viewId", 8).putExtra("kamokuId", "1");
        HojyoKamokuSelectActivity hojyo = Robolectric.buildActivity(HojyoKamokuSelectActivity.class, open).setup().get();
        RecyclerView subAccounts = hojyo.findViewById(R.id.select_list);
        waitUntil(() -> subAccounts.getAdapter().getItemCount() == 3);
        ((EditText) hojyo.findViewById(R.id.edtSearch)).setText("タク");
        waitUntil(() -> subAccounts.getAdapter().getItemCount() == 1);
        item(subAccounts, 0).performClick();
        assertEquals("タクシー", shadowOf(hojyo).getResultIntent().getStringExtra("resultString"));

        // selected -1 marks no preselected entry; the list still fills with 3 departments from the
        // server, and the search narrows them to 1.
        open = new Intent(RuntimeEnvironment.getApplication(), AllowanceActivity.class).putExtra("title", "手当区分").putExtra("viewId", 9)
                .putExtra("selected", -1).putStringArrayListExtra("stringList", new ArrayList<>(List.of("営業部")))
                .putIntegerArrayListExtra("keyList", new ArrayList<>(List.of(1001)));
        AllowanceActivity allowance = Robolectric.buildActivity(AllowanceActivity.class, open).setup().get();
        assertEquals("手当区分", ((TextView) allowance.findViewById(R.id.title)).getText().toString());
        ListView departments = allowance.findViewById(R.id.select_list);
        waitUntil(() -> departments.getAdapter().getCount() == 3);
        ((EditText) allowance.findViewById(R.id.edtSearch)).setText("経理");
        waitUntil(() -> departments.getAdapter().getCount() == 1);
        shadowOf(departments).performItemClick(0);
        Intent department = shadowOf(allowance).getResultIntent();
        assertEquals("経理課", department.getStringExtra("resultString"));
        // resultKey is read as an int, unlike the string keys of the two other pickers.
        assertEquals(210, department.getIntExtra("resultKey", 0));
    }

    /**
     * The server's check refuses a transport expense with a category not made for transport: the
     * message is shown and the form can be saved again once the category is right.
     */
    @Test
    public void checkRefusalReleasesTheForm() throws Exception {
        ExpensesListActivity home = home();
        fragment(home, ExpenseListFragment.class).getView().findViewById(R.id.btn_add).performClick();
        ExpenseAddActivity form = next(home, ExpenseAddActivity.class);
        form.findViewById(R.id.tab_transport).performClick();
        value(form, R.id.view_expense_item_payee).setText("有限会社あおば");
        form.findViewById(R.id.view_expense_item_route).performClick();
        RouteActivity route = next(form, RouteActivity.class);
        // The same station search runs for both ends of the route; only the search text depends on
        // the row being set.
        for (int row : new int[]{R.id.view_route_item_from, R.id.view_route_item_to}) {
            route.findViewById(row).performClick();
            StationSearchActivity station = next(route, StationSearchActivity.class);
            ((EditText) station.findViewById(R.id.search_text)).setText(row == R.id.view_route_item_from ? "とうきょう" : "しながわ");
            ListView stations = station.findViewById(R.id.station_search_list);
            waitUntil(() -> stations.getAdapter().getCount() == 1);
            shadowOf(stations).performItemClick(0);
            shadowOf(route).receiveResult(station.getIntent(), Activity.RESULT_OK, shadowOf(station).getResultIntent());
        }
        ListView routes = route.findViewById(R.id.route_list);
        waitUntil(() -> routes.getAdapter().getCount() > 0);
        shadowOf(routes).performItemClick(0);
        shadowOf(form).receiveResult(route.getIntent(), Activity.RESULT_OK, shadowOf(route).getResultIntent());

        // With group 0 expanded, flat position 0 is its header, 1 its first child and 2 its second
        // child, here "タクシー".
        pickCategory(form, 2);
        assertEquals("タクシー", value(form, R.id.view_expense_item_category).getText().toString());
        save(form);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's check rejects the category for a transport expense, and its message appears
        // as a toast.
        assertEquals("カテゴリ「タクシー」は交通費には使えません。", ShadowToast.getTextOfLatestToast());

        // Position 1, the first transport category, passes the check, so the same form saves
        // without being reopened.
        pickCategory(form, 1);
        Dialog before = alert();
        save(form);
        assertTrue(message((AlertDialog) waitForDialog(before)).startsWith("経費を登録しました。"));
    }

    /** Check two rows, delete, confirm: the server drops them and the list reloads without them. */
    @Test
    public void deleteSeveral() throws Exception {
        ExpensesListActivity home = home();
        ExpenseListFragment list = fragment(home, ExpenseListFragment.class);
        row(list, 0).findViewById(R.id.list_item_checkbox).performClick();
        row(list, 1).findViewById(R.id.list_item_checkbox).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_delete).getVisibility());
        home.findViewById(R.id.btn_delete).performClick();
        // The delete question is a framework AlertDialog, not the AppCompat one used by the form.
        android.app.AlertDialog ask = (android.app.AlertDialog) alert();
        tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        // After 2 of 22 are deleted the reload shows the first page again: 20 rows, and the former
        // row 0 is gone.
        waitUntil(() -> list.getListExpense().size() == 20 && !list.getListExpense().get(0).subject.equals("ネットカフェ"));
        // The former row 2 is now row 0.
        assertEquals("渋谷 - JR山手線 - 新宿", list.getListExpense().get(0).subject);
        assertFalse(subjects(list.getListExpense()).contains("レストラン 青山"));
    }

    /** Check two rows, apply: the application picker opens with both expenses. */
    @Test
    public void attachToApplication() throws Exception {
        ExpensesListActivity home = home();
        ExpenseListFragment list = fragment(home, ExpenseListFragment.class);
        row(list, 0).findViewById(R.id.list_item_checkbox).performClick();
        row(list, 1).findViewById(R.id.list_item_checkbox).performClick();
        home.findViewById(R.id.btn_apply).performClick();
        // The picker is only started, never built, so the test reads its intent.
        Intent select = shadowOf(home).getNextStartedActivity();
        assertEquals(ApplicationSelectActivity.class.getName(), select.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<GetExpenseListResponseDto.Expense> chosen = (List<GetExpenseListResponseDto.Expense>) select.getSerializableExtra("expense");
        assertEquals(List.of("ネットカフェ", "レストラン 青山"), subjects(chosen));
    }

    // ---- helpers ------------------------------------------------------------------------

    /** Signs in as sato and shows the home screen with the first page of expenses. */
    private ExpensesListActivity home() throws IOException {
        signIn("sato");
        ExpensesListActivity home = Robolectric.buildActivity(ExpensesListActivity.class).setup().get();
        ExpenseListFragment list = fragment(home, ExpenseListFragment.class);
        // The first page holds 20 rows; a test starts only after it has arrived.
        waitUntil(() -> list.getListExpense().size() == 20);
        return home;
    }

    /** The next screen the app starts (waiting for it), created and shown. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // peek waits without taking the intent, so getNextStartedActivity then takes exactly this
        // one.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building the activity from the captured intent gives it the caller's extras; any result
        // has to be handed back by the test itself.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The value view of a row of the expense form. */
    private static TextView value(Activity form, int row) {
        return form.findViewById(row).findViewById(R.id.expense_item_value);
    }

    /** Picks a category of the first group (transport) in the category picker. */
    private static void pickCategory(ExpenseAddActivity form, int flatPosition) {
        // Pending requests finish first, as in editExpense, so the picker opens with its data.
        waitForRequests();
        form.findViewById(R.id.view_expense_item_category).performClick();
        CategorySelectActivity picker = next(form, CategorySelectActivity.class);
        ExpandableListView groups = picker.findViewById(R.id.select_list);
        groups.expandGroup(0);
        groups.performItemClick(null, flatPosition, 0);
        shadowOf(form).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Taps save and lets the double-tap guard expire. */
    private static void save(Activity form) {
        form.findViewById(R.id.rightTextButton).performClick();
        // Moving the main looper's clock 2 seconds ahead runs the save's posted work and expires
        // the double-tap guard, so a later save is not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Waits for a dialog shown after the given one. */
    private static Dialog waitForDialog(Dialog before) {
        // The identity check skips a dialog that was already shown; isShowing skips one that is
        // created but not yet shown.
        waitUntil(() -> alert() != null && alert() != before
                && alert().isShowing());
        return alert();
    }

    /** Taps a dialog button; dialogs hand the tap on through the main looper. */
    private static void tap(View button) {
        button.performClick();
        // Running the main looper delivers the click handling the dialog posted, so its effects
        // are visible once tap returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        // Reads the text in the dialog's standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static View row(ExpenseListFragment list, int position) {
        return item(list.getView().findViewById(R.id.rcvListData), position);
    }

    /** A row of a list, laid out first when the list is in a window of its own (popup). */
    private static View item(RecyclerView list, int position) {
        // A list in a popup is not laid out by the activity, so it is measured at 600 wide and at
        // most 800 high and laid out once; only positions that fit in that space get a view
        // holder.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 600, list.getMeasuredHeight());
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The expense as the server stores it. */
    private static GetExpenseResponseDto.ExpenseDetail stored(long id) {
        // Reads the expense by id with the signed-in token; the double slash is kept as it is.
        String json = new ApiClient().getWithToken("https://service.example//api/v5/expense/get/" + id, null).json;
        return ApiClient.convertFromJson(json, GetExpenseResponseDto.class).expenseDetail;
    }

    private static PopupWindow popup() {
        // Returns null before any popup has been shown, which transportExpense waits on.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static <T extends Fragment> T fragment(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the type in the support fragment manager and fails the
        // test if there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The listener a pull on the layout calls. */
    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        // The listener is kept in the private field mListener of SwipeRefreshLayout and has no
        // getter; renaming that field in the library breaks this lookup.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(layout);
    }

    private static List<String> subjects(List<GetExpenseListResponseDto.Expense> expenses) {
        // Keeps the order of the list, so the asserts compare the order as well as the subjects.
        List<String> list = new ArrayList<>();
        for (GetExpenseListResponseDto.Expense e : expenses) {
            list.add(e.subject);
        }
        return list;
    }
}
