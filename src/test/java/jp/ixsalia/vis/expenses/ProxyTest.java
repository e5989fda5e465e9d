/*
 * Drives the proxy screens end to end under Robolectric, for expenses, applications, pending
 * approvals and approved items. Each test signs in with inherited helpers and seeds server data
 * through authenticated ApiClient calls. It then opens a screen from the home drawer, clicks its
 * views, and waits on adapter contents or on server answers. Seeding happens before the screen
 * opens, so the first load already holds it. Started intents are caught and opened by hand, and
 * results go back through receiveResult. Server state is checked directly with get. The helpers at
 * the end find fragments, rows, dialogs, filter entries and list items.
 */
package jp.ixsalia.vis.expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseResponseDto;
import jp.ixsalia.vis.expenses.networks.ApiClient;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.views.activities.ApplicationAddActivity;
import jp.ixsalia.vis.expenses.views.activities.ApplicationSelectActivity;
import jp.ixsalia.vis.expenses.views.activities.ApprovalActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpenseAddActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;
import jp.ixsalia.vis.expenses.views.activities.ProxyApplicationListActivity;
import jp.ixsalia.vis.expenses.views.activities.ProxyApprovalPendingListActivity;
import jp.ixsalia.vis.expenses.views.activities.ProxyApprovedListActivity;
import jp.ixsalia.vis.expenses.views.activities.ProxyExpensesListActivity;
import jp.ixsalia.vis.expenses.views.activities.ProxyUserActivity;
import jp.ixsalia.vis.expenses.views.adapters.ProxyApplicationListAdapter;
import jp.ixsalia.vis.expenses.views.adapters.ProxyApprovalPendingListAdapter;
import jp.ixsalia.vis.expenses.views.fragments.ProxyApplicationListFragment;
import jp.ixsalia.vis.expenses.views.fragments.ProxyApprovalPendingListFragment;
import jp.ixsalia.vis.expenses.views.fragments.ProxyApprovedListFragment;
import jp.ixsalia.vis.expenses.views.fragments.ProxyExpensesListFragment;

/**
 * The proxy jobs (acting for another user), each from the drawer of a workflow company, through
 * the app's own classes against the replacement server. Seed (サンプル物流): yamamoto may apply for
 * sato (E2001: three expenses, application 4 waiting at ito's first step of route W01) and ito
 * (E2002, nothing yet); ito may approve for watanabe (E2003, final step), watanabe for ito.
 */
public class ProxyTest extends ScreenTest {

    /**
     * The list: the first allowed user by default, the next page, search, a filter; another
     * user chosen in the picker (with search); an expense added for him.
     */
    @Test
    public void proxyExpenseList() throws Exception {
        signIn("yamamoto");
        // Eighteen expenses are added for E2001 on top of its three seeded ones, which makes 21 in
        // all: one more than the first page of 20.
        for (int i = 1; i <= 18; i++) {
            addExpense("E2001", String.format("2025/06/%02d", i), "資材センター " + i);
        }
        ProxyExpensesListActivity screen = fromDrawer(110, 113, ProxyExpensesListActivity.class);
        ProxyExpensesListFragment list = fragment(screen, ProxyExpensesListFragment.class);
        // The first page stops at 20 of the 21 expenses. waitForRequests lets pending calls settle
        // before the header text is read.
        waitUntil(() -> list.getListExpense().size() == 20);
        waitForRequests();
        assertEquals("佐藤太郎", text(screen, R.id.tvChoiceUser));
        // Scrolling to the last loaded row, position 19, makes the list fetch the next page, which
        // brings the count to 21.
        rows(list).scrollToPosition(19);
        waitUntil(() -> list.getListExpense().size() == 21);
        assertEquals("喫茶ハーバー", list.getListExpense().get(18).subject);

        // The third filter entry empties the list, so the no-item view must become visible.
        filter(screen.mViewPager, 3);
        waitUntil(() -> list.getListExpense().isEmpty());
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.tv_no_item).getVisibility());
        // The first filter entry is chosen again before searching, so the search runs over the
        // unfiltered set.
        filter(screen.mViewPager, 1);
        search(screen, R.id.btnExpensessearch, "タクシー");
        waitUntil(() -> list.getListExpense().size() == 1);
        assertEquals("港タクシー", list.getListExpense().get(0).subject);

        screen.findViewById(R.id.selectUserButton).performClick();
        Intent pick = started();
        ProxyUserActivity picker = (ProxyUserActivity) open(pick);
        RecyclerView users = picker.findViewById(R.id.select_list);
        // The picker lists the two users this account may act for. Searching narrows them to one.
        waitUntil(() -> users.getAdapter().getItemCount() == 2);
        EditText word = picker.findViewById(R.id.edtSearch);
        word.setText("伊藤");
        // onEditorAction with IME_ACTION_SEARCH fires the field's editor listener, as the
        // keyboard's search key would.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> users.getAdapter().getItemCount() == 1);
        users.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric does not deliver activity results by itself, so the picker's result intent
        // is handed to the list screen by hand.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        back(screen);
        assertEquals("伊藤健", text(screen, R.id.tvChoiceUser));
        // The newly picked user has no expenses, so the list empties.
        waitUntil(() -> list.getListExpense().isEmpty());

        list.getView().findViewById(R.id.btn_add).performClick();
        Intent add = started();
        // The add form gets the chosen user as the serializable proxyUser extra, and its code must
        // be the newly picked E2002.
        assertEquals("E2002", ((GetExpenseResponseDto.ProxyUser) add.getSerializableExtra("proxyUser")).code);
        ExpenseAddActivity form = (ExpenseAddActivity) open(add);
        EditText payee = (EditText) value(form, R.id.view_expense_item_payee);
        payee.setText("港タクシー");
        // Searching on a known payee fills the category, and the wait proves the lookup answered.
        payee.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> value(form, R.id.view_expense_item_category).getText().toString().equals("タクシー"));
        value(form, R.id.view_expense_item_money).setText("1200");
        form.findViewById(R.id.rightTextButton).performClick();
        // Idling the main looper for two seconds lets delayed work after the save run, so the
        // follow-up dialog can appear.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Answering the AppCompat dialog with its negative button lets the form finish, and the
        // next wait depends on that.
        dialog(androidx.appcompat.app.AlertDialog.class).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(form::isFinishing);
        // The form's result is passed back so the list reloads, and the new expense becomes its
        // only row.
        shadowOf(screen).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        back(screen);
        waitUntil(() -> list.getListExpense().size() == 1);
        assertEquals("港タクシー", list.getListExpense().get(0).subject);
    }

    /**
     * Actions on the user's expenses: two checked rows put into an application, then
     * deleted; an expense in an application opens that application for the user; one opens.
     */
    @Test
    public void proxyExpenseActions() throws Exception {
        signIn("yamamoto");
        // A draft application holding expense 27 is saved before the screen opens. This takes that
        // expense out of the list, so two of the three seeded ones remain.
        JsonObject draft = new JsonObject();
        draft.addProperty("managementFormId", 1);
        draft.addProperty("title", "倉庫備品");
        draft.addProperty("proxyUserCode", "E2001");
        draft.add("expenses", JsonParser.parseString("[{\"id\": 27}]"));
        post("https://expense.example//api/v5/application/save", draft);
        ProxyExpensesListActivity screen = fromDrawer(110, 113, ProxyExpensesListActivity.class);
        ProxyExpensesListFragment list = fragment(screen, ProxyExpensesListFragment.class);
        waitUntil(() -> list.getListExpense().size() == 2);
        waitForRequests();

        // Both rows are checked. The apply button then sends them as the "expense" list extra to
        // the application picker, together with the user's code.
        row(list, 0).findViewById(R.id.list_item_checkbox).performClick();
        row(list, 1).findViewById(R.id.list_item_checkbox).performClick();
        screen.findViewById(R.id.btn_apply).performClick();
        Intent select = started();
        assertEquals(ApplicationSelectActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("E2001", select.getStringExtra("proxyUserCode"));
        @SuppressWarnings("unchecked")
        List<GetExpenseListResponseDto.Expense> chosen = (List<GetExpenseListResponseDto.Expense>) select.getSerializableExtra("expense");
        assertEquals(2, chosen.size());

        // Delete acts on the same two checked rows. The platform AlertDialog's positive button
        // confirms.
        screen.findViewById(R.id.btn_delete).performClick();
        dialog(android.app.AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getListExpense().isEmpty());
        // The server, asked directly, still reports one expense for this search type.
        JsonObject left = get("https://app.example//api/v5/expense/wf/proxyexpenses?searchType=unpersonal&proxyUserCode=E2001");
        assertEquals(1, left.getAsJsonArray("data").size());

        // The third filter entry now shows the expense that sits in the draft.
        filter(screen.mViewPager, 3);
        waitUntil(() -> list.getListExpense().size() == 1);
        // The row's icon opens that expense's application in the editor, for the same user code.
        row(list, 0).findViewById(R.id.list_item_icon).performClick();
        Intent edit = started();
        assertEquals("E2001", edit.getStringExtra("proxyUserCode"));
        ApplicationAddActivity application = (ApplicationAddActivity) open(edit);
        waitUntil(() -> text(application, R.id.title).equals("倉庫備品"));
        // The editor is closed by hand, and back returns to the list before its next row is
        // clicked.
        application.finish();
        back(screen);

        // Clicking the row body opens the expense itself, and the wait checks that its payee has
        // loaded.
        row(list, 0).findViewById(R.id.expense_list_item).performClick();
        ExpenseAddActivity shown = (ExpenseAddActivity) open(started());
        waitUntil(() -> value(shown, R.id.view_expense_item_payee).getText().toString().equals("倉庫用品センター"));
    }

    /**
     * The user's drafts; one submitted on a route with a memo (kept whole past its ':'), one
     * deleted; in the approving filter one taken back and one withdrawn; one opened for editing; a
     * new one started.
     */
    @Test
    public void proxyApplications() throws Exception {
        signIn("yamamoto");
        // Two drafts are saved, and the list is expected to show the later one first.
        for (String title : new String[]{"倉庫備品 A", "倉庫備品 B"}) {
            JsonObject draft = new JsonObject();
            draft.addProperty("managementFormId", 1);
            draft.addProperty("title", title);
            draft.addProperty("proxyUserCode", "E2001");
            post("https://expense.example//api/v5/application/save", draft);
        }
        ProxyApplicationListActivity screen = fromDrawer(120, 123, ProxyApplicationListActivity.class);
        ProxyApplicationListFragment list = fragment(screen, ProxyApplicationListFragment.class);
        ProxyApplicationListAdapter adapter = (ProxyApplicationListAdapter) rows(list).getAdapter();
        waitUntil(() -> adapter.getListData().size() == 2);
        assertEquals("佐藤太郎", text(screen, R.id.tvChoiceUser));
        assertEquals("倉庫備品 B", adapter.getListData().get(0).title);

        // The row's apply button opens a route dialog. The memo contains a ':' to show that it is
        // stored whole.
        row(list, 0).findViewById(R.id.flick_button_application).performClick();
        Dialog routes = dialog(androidx.appcompat.app.AlertDialog.class);
        routes.<TextView>findViewById(R.id.approval_route_select_memo_value).setText("至急:本日中にお願いします");
        routes.findViewById(R.id.positive_button).performClick();
        // The submitted draft leaves the drafts list, so one row remains.
        waitUntil(() -> adapter.getListData().size() == 1);
        JsonObject approving = get("https://app.example//api/v5/application/wf/proxyapplications?searchType=approving&proxyUserCode=E2001");
        // The approving list on the server returns the memo unchanged as the note, including the
        // text after ':'.
        assertEquals("至急:本日中にお願いします", item(approving, "倉庫備品 B").get("note").getAsString());

        // The remaining draft is checked and deleted, which empties the list.
        row(list, 0).findViewById(R.id.list_item_checkbox).performClick();
        screen.findViewById(R.id.btn_delete).performClick();
        dialog(android.app.AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> adapter.getListData().isEmpty());

        // The fourth filter entry shows two rows: the just-submitted draft and a seeded
        // application.
        filter(screen.mViewPager, 4);
        waitUntil(() -> adapter.getListData().size() == 2);
        // Taking back row 0 removes it from this filter, leaving the seeded application, which is
        // then withdrawn.
        row(list, 0).findViewById(R.id.flick_button_application_takeback).performClick();
        waitUntil(() -> adapter.getListData().size() == 1);
        assertEquals("物流センター往訪", adapter.getListData().get(0).title);
        row(list, 0).findViewById(R.id.flick_button_cancel).performClick();
        waitUntil(() -> adapter.getListData().isEmpty());
        // The searchType=all answer records each outcome as a distinct status string.
        JsonObject all = get("https://app.example//api/v5/application/wf/proxyapplications?searchType=all&proxyUserCode=E2001");
        assertEquals("takeback", item(all, "倉庫備品 B").get("status").getAsString());
        assertEquals("withdraw", item(all, "物流センター往訪").get("status").getAsString());

        // The first filter entry lists two rows again, and opening one edits it for the same user
        // code.
        filter(screen.mViewPager, 1);
        waitUntil(() -> adapter.getListData().size() == 2);
        row(list, 0).findViewById(R.id.application_list_item).performClick();
        Intent edit = started();
        assertEquals("E2001", edit.getStringExtra("proxyUserCode"));
        ApplicationAddActivity form = (ApplicationAddActivity) open(edit);
        waitUntil(() -> text(form, R.id.title).equals("倉庫備品 B"));
        form.finish();
        back(screen);

        // The add button leads to the application picker, which is given five forms as a list
        // extra.
        list.getView().findViewById(R.id.receipt_list_addbutton).performClick();
        Intent select = started();
        assertEquals(ApplicationSelectActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("E2001", select.getStringExtra("proxyUserCode"));
        assertEquals(5, ((List<?>) select.getSerializableExtra("forms")).size());
    }

    /**
     * Ito stands in for watanabe (final step). Two applications wait at watanabe's step and
     * application 4 at ito's own earlier one (a pull-up, hidden by the "own" switch); search; open
     * one; approve one with a comment; deny two in bulk.
     */
    @Test
    public void proxyPendingApprovals() throws Exception {
        // The applicant submits two applications for E2001 on route 3. Each carries a body field
        // whose value later shows as the row deadline.
        signIn("yamamoto");
        List<Integer> ids = new ArrayList<>();
        for (String title : new String[]{"倉庫点検 A", "倉庫点検 B"}) {
            JsonObject app = new JsonObject();
            app.addProperty("managementFormId", 1);
            app.addProperty("title", title);
            app.addProperty("proxyUserCode", "E2001");
            app.addProperty("approvalRouteId", 3);
            app.add("body", JsonParser.parseString("[{\"id\": 0, \"reserveId\": 1009, \"value\": \"2025/07/31\"}]"));
            post("https://expense.example//api/v5/application/apply", app);
            // The apply answer is not used, so each id is found by title in the server's approving
            // list.
            ids.add(item(get("https://app.example//api/v5/application/wf/proxyapplications?searchType=approving&proxyUserCode=E2001"), title).get("id").getAsInt());
        }
        // The first-step approver clears both applications in bulk. This moves them on to the step
        // where E2003 approves, and this account is the proxy for that step.
        signIn("ito");
        post("https://api.service.example//api/v5/Approval/approvalall", JsonParser.parseString(
                "{\"targets\": [{\"id\": " + ids.get(0) + "}, {\"id\": " + ids.get(1) + "}]}"));
        ProxyApprovalPendingListActivity screen = fromDrawer(130, 134, ProxyApprovalPendingListActivity.class);
        ProxyApprovalPendingListFragment list = fragment(screen, ProxyApprovalPendingListFragment.class);
        ProxyApprovalPendingListAdapter adapter = (ProxyApprovalPendingListAdapter) rows(list).getAdapter();
        // Three rows are pending: the two applications and application 4.
        waitUntil(() -> adapter.getListData().size() == 3);
        assertEquals("渡辺直子", text(screen, R.id.tvChoiceUser));
        // The areaCheckSyounin switch drops application 4 from the list, which leaves two rows.
        screen.findViewById(R.id.areaCheckSyounin).performClick();
        waitUntil(() -> adapter.getListData().size() == 2);

        search(screen, R.id.btnApplicationsearch, "倉庫点検 B");
        waitUntil(() -> adapter.getListData().size() == 1);
        // The deadline column shows the value that was sent in the application body.
        assertEquals("2025/07/31", ((TextView) row(list, 0).findViewById(R.id.list_item_deadline)).getText().toString());
        row(list, 0).findViewById(R.id.viewItem).performClick();
        Intent open = started();
        assertEquals(ApprovalActivity.class.getName(), open.getComponent().getClassName());
        // Opening a row starts ApprovalActivity with the proxied user under ProxyUserId and the
        // application id under approvalId.
        assertEquals("E2003", open.getStringExtra("ProxyUserId"));
        assertEquals((int) ids.get(1), open.getIntExtra("approvalId", 0));

        // The approve button opens a comment dialog, and its btnApprove button confirms.
        row(list, 0).findViewById(R.id.flick_button_approve).performClick();
        Dialog ask = dialog(android.app.AlertDialog.class);
        ask.<EditText>findViewById(R.id.edtComment).setText("確認しました");
        ask.findViewById(R.id.btnApprove).performClick();
        waitUntil(() -> adapter.getListData().isEmpty());
        // The status is read back from the server as E2003's proxy.
        assertEquals("approved", status(ids.get(1)));

        // The search is cleared and the switch is flipped back. The list then holds the remaining
        // application and application 4.
        screen.findViewById(R.id.tv_textDelete).performClick();
        screen.findViewById(R.id.areaCheckSyounin).performClick();
        waitUntil(() -> adapter.getListData().size() == 2);
        row(list, 0).findViewById(R.id.list_item_checkbox).performClick();
        row(list, 1).findViewById(R.id.list_item_checkbox).performClick();
        // Bulk denial reuses the same dialog, whose confirm button also has the btnApprove id.
        screen.findViewById(R.id.btnDisapproval).performClick();
        dialog(android.app.AlertDialog.class).findViewById(R.id.btnApprove).performClick();
        waitUntil(() -> adapter.getListData().isEmpty());
        assertEquals("denial", status(ids.get(0)));
        // Application 4 is denied in the same batch as the first application.
        assertEquals("denial", status(4));
    }

    /**
     * Take back: watanabe, standing in for ito, approved application 4; he opens it from the
     * proxy approved list and takes the approval back, so it waits at ito's step again.
     */
    @Test
    public void proxyTakeBack() throws Exception {
        // The approver acted for E2002 on application 4, so it shows in the proxy approved list.
        watanabeApprovesForIto();
        ProxyApprovedListActivity screen = fromDrawer(130, 135, ProxyApprovedListActivity.class);
        ProxyApprovedListFragment list = fragment(screen, ProxyApprovedListFragment.class);
        waitUntil(() -> rows(list).getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.viewItem).performClick();
        ApprovalActivity detail = (ApprovalActivity) open(started());
        View takeBack = detail.findViewById(R.id.request_footer_button_takeback);
        // The take-back button only becomes visible once the detail has loaded, so it is awaited
        // before the click.
        waitUntil(() -> takeBack.getVisibility() == View.VISIBLE);
        takeBack.performClick();
        waitUntil(detail::isFinishing);
        // Read as E2002, the second route step is current again, and the listed actions are the
        // three offered to a pending approver.
        JsonObject app = get("https://api.service.example//api/v5/Approval/4?proxyUserCode=E2002");
        assertTrue(app.getAsJsonArray("approvalRoutes").get(1).getAsJsonObject().get("isCurrent").getAsBoolean());
        assertEquals("[\"Approval\",\"Denial\",\"Remand\"]", app.get("availableAction").toString());
    }

    /**
     * Watanabe stands in for ito, who (by watanabe as proxy) approved application 4: ito's pending
     * list offers it under 引き戻し, and a swipe takes it back.
     */
    @Test
    public void proxyTakeBackFromThePendingList() throws Exception {
        watanabeApprovesForIto();
        ProxyApprovalPendingListActivity screen = fromDrawer(130, 134, ProxyApprovalPendingListActivity.class);
        ProxyApprovalPendingListFragment list = fragment(screen, ProxyApprovalPendingListFragment.class);
        ProxyApprovalPendingListAdapter adapter = (ProxyApprovalPendingListAdapter) rows(list).getAdapter();
        // Pending requests settle first, so the opening load is finished before the filter changes
        // what the list asks for.
        waitForRequests();
        filter(screen.mViewPager, 4);
        waitUntil(() -> adapter.getListData().size() == 1);
        row(list, 0).findViewById(R.id.flick_button_takeback).performClick();
        // The server is polled until the second route step is current again.
        waitUntil(() -> get("https://api.service.example//api/v5/Approval/4?proxyUserCode=E2002")
                .getAsJsonArray("approvalRoutes").get(1).getAsJsonObject().get("isCurrent").getAsBoolean());
    }

    /**
     * Watanabe stands in for ito, who (by watanabe as proxy) approved application 4: the
     * approver picked from the search icon, filters, search, the item opened.
     */
    @Test
    public void proxyApprovedList() throws Exception {
        watanabeApprovesForIto();
        ProxyApprovedListActivity screen = fromDrawer(130, 135, ProxyApprovedListActivity.class);
        ProxyApprovedListFragment list = fragment(screen, ProxyApprovedListFragment.class);
        RecyclerView rows = rows(list);
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        // E2002's name is shown by default.
        assertEquals("伊藤健", text(screen, R.id.tvChoiceUser));
        // ito may still take his approval back: the row is drawn as one to act on, not as processed.
        assertEquals(app().getColor(R.color.color_list_title),
                ((TextView) row(list, 0).findViewById(R.id.list_item_content)).getCurrentTextColor());

        // On this screen the search icon opens the user picker, which lists a single user here.
        screen.findViewById(R.id.imv_search).performClick();
        Intent pick = started();
        ProxyUserActivity picker = (ProxyUserActivity) open(pick);
        RecyclerView users = picker.findViewById(R.id.select_list);
        waitUntil(() -> users.getAdapter().getItemCount() == 1);
        users.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        back(screen);
        assertEquals("伊藤健", text(screen, R.id.tvChoiceUser));

        // The third filter entry empties the list, and the second brings the one row back.
        filter(screen.mViewPager, 3);
        waitUntil(() -> rows.getAdapter().getItemCount() == 0);
        filter(screen.mViewPager, 2);
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        search(screen, R.id.btnApplicationsearch, "物流センター");
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.viewItem).performClick();
        Intent open = started();
        // The opened intent names E2002, and the wait checks that the detail's title has loaded.
        assertEquals("E2002", open.getStringExtra("ProxyUserId"));
        ApprovalActivity detail = (ApprovalActivity) open(open);
        waitUntil(() -> text(detail, R.id.title).equals("物流センター往訪"));
    }

    /** A user who may act for nobody is told so when the list answers without a user, and the screen closes. */
    @Test
    public void nobodyToActFor() throws Exception {
        // This account may act for nobody. The proxy list's answer therefore raises the message
        // dialog, and its positive button closes the screen.
        signIn("ito");
        ProxyExpensesListActivity screen = fromDrawer(110, 113, ProxyExpensesListActivity.class);
        android.app.AlertDialog told = dialog(android.app.AlertDialog.class);
        assertEquals(app().getString(R.string.content_dialog_no_proxy_user),
                told.<TextView>findViewById(android.R.id.message).getText().toString());
        told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(screen::isFinishing);
    }

    /** An access token the server no longer knows: the proxy list renews the sign-in and starts over at home. */
    @Test
    public void expiredTokenOnProxyList() throws Exception {
        signIn("yamamoto");
        // The home screen is opened directly so that the drawer can be tapped before the token is
        // replaced.
        ExpensesListActivity home = open(ExpensesListActivity.class, new Intent());
        tapMenu(home, 120);
        tapMenu(home, 123);
        // The stored token is swapped only after the tap and before the started screen opens. Its
        // first request therefore carries an unknown token.
        AuthInfoUtil.saveAccessToken("at_expired");
        ProxyApplicationListActivity screen = (ProxyApplicationListActivity) open(started());
        // waitStarted waits for the restart intent, which must target the home screen. The proxy
        // screen finishes and the stored token is renewed.
        Intent restart = waitStarted();
        assertEquals(ExpensesListActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertTrue(!"at_expired".equals(AuthInfoUtil.getAccessToken()));
    }

    // ---- helpers ------------------------------------------------------------------------

    /** Opens the home screen, expands a drawer section and taps its item; the screen it opens. */
    private <T extends Activity> T fromDrawer(long section, long item, Class<T> type) {
        // The inherited tapMenu is called with the section id and then the item id, and the
        // started intent is opened as the requested type.
        ExpensesListActivity home = open(ExpensesListActivity.class, new Intent());
        tapMenu(home, section);
        tapMenu(home, item);
        return type.cast(open(started()));
    }

    /**
     * Returns the first support fragment of the type, and raises AssertionError when there is
     * none.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Watanabe signs in and approves application 4 standing in for ito. */
    private void watanabeApprovesForIto() throws java.io.IOException {
        // The body targets application 4, and the query's proxy code makes the approval count for
        // E2002.
        signIn("watanabe");
        post("https://api.service.example//api/v5/Approval/approvalall?proxyUserCode=E2002",
                JsonParser.parseString("{\"targets\": [{\"id\": 4}]}"));
    }

    /**
     * The list's RecyclerView, rcvListData, is looked up in the fragment's view, so the fragment
     * must have a view.
     */
    private static RecyclerView rows(Fragment list) {
        return list.getView().findViewById(R.id.rcvListData);
    }

    private static View row(Fragment list, int position) {
        // RecyclerView binds holders only for laid-out rows, and findViewHolderForAdapterPosition
        // gives null for others. So the list scrolls first and waits for the holder.
        rows(list).scrollToPosition(position);
        waitUntil(() -> rows(list).findViewHolderForAdapterPosition(position) != null);
        return rows(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The last dialog of the type (progress dialogs aside) shown and still showing, once there is one. */
    private static <T extends Dialog> T dialog(Class<T> type) {
        // showing is called again after the wait, because the dialog is only known to exist once
        // the condition holds.
        waitUntil(() -> showing(type) != null);
        return showing(type);
    }

    /**
     * Loops over every shown dialog and keeps the last match, so the newest showing dialog wins.
     * ProgressDialog extends AlertDialog, and it is skipped so a request in flight is not
     * returned.
     */
    private static <T extends Dialog> T showing(Class<T> type) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs that were dismissed stay in the shown list, so isShowing keeps them out.
            if (type.isInstance(d) && !(d instanceof android.app.ProgressDialog) && d.isShowing()) {
                found = type.cast(d);
            }
        }
        return found;
    }

    /** Opens the search area with its toolbar button and searches the word. */
    private static void search(Activity screen, int button, String text) {
        // The search field only comes into view after its toolbar button is clicked.
        screen.findViewById(button).performClick();
        EditText word = screen.findViewById(R.id.edtSearch);
        word.setText(text);
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Picks the n-th (1-based) entry of the filter popup of the screen's header. */
    private static void filter(ViewPager header, int n) {
        // The header page tagged "xxx0" opens the popup. Its entries are tagged with 0-based
        // indexes, so filter(header, 3) clicks the entry tagged "2".
        header.findViewWithTag("xxx0").findViewById(R.id.expenses_card_item_left).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewWithTag(String.valueOf(n - 1)).performClick();
    }

    /** The row of a list answer with this title. */
    private static JsonObject item(JsonObject answer, String title) {
        // Returns the first row in "data" whose title matches, and raises AssertionError when none
        // does.
        for (JsonElement e : answer.getAsJsonArray("data")) {
            if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + title);
    }

    private static TextView value(Activity form, int row) {
        // Each form row is a compound view, and its input sits under expense_item_value.
        return form.findViewById(row).findViewById(R.id.expense_item_value);
    }

    /** The status of an application, as watanabe's proxy (ito) sees it. */
    private static String status(int id) {
        // The query uses E2003's code, so the approval is read as that user's proxy sees it.
        return get("https://api.service.example//api/v5/Approval/" + id + "?proxyUserCode=E2003").get("applicationStatus").getAsString();
    }

    /** Stores an expense for the user of the code, as his proxy. */
    private static void addExpense(String code, String date, String subject) {
        JsonObject e = new JsonObject();
        // Every added expense is the same plain 1000 with category 601. Only the date and subject
        // tell the rows apart.
        e.addProperty("expenseType", "normal");
        e.addProperty("paymentDate", date);
        e.addProperty("subject", subject);
        e.addProperty("paymentAmount", 1000);
        e.addProperty("tax10PaymentAmount", 1000);
        e.addProperty("categoryId", 601);
        e.addProperty("useType", true);
        e.addProperty("proxyUserCode", code);
        post("https://service.example//api/v5/expense/add", e);
    }

    private static JsonObject post(String url, Object body) {
        // postWithToken sends the currently stored token, so the call acts as whoever signed in
        // last. The answer must be a JSON object.
        return JsonParser.parseString(new ApiClient().postWithToken(url, body).json).getAsJsonObject();
    }

    private static JsonObject get(String url) {
        // The query map is empty because every caller puts its parameters in the URL.
        return JsonParser.parseString(new ApiClient().getWithToken(url, new HashMap<>()).json).getAsJsonObject();
    }
}
