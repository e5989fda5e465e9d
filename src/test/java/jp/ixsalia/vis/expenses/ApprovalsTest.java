/*
 * Exercises the approver side of the app in Robolectric. Each test first sets up applications
 * through the API as the applicant or a proxy, then signs in as an approver. It opens a list,
 * detail, route or link screen, acts through swipe buttons, toolbar buttons, dialogs and footer
 * buttons, and reads the route steps and status back from the approval endpoint. apply and
 * applyFor post an application and then find its id by title, taking the first match. Screens pass
 * on through started intents taken by the inherited open and started; a result is fed back by hand
 * with receiveResult before back resumes the caller.
 */
package jp.ixsalia.vis.expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import jp.ixsalia.vis.expenses.dtos.GetApprovalListResponseDto;
import jp.ixsalia.vis.expenses.networks.ApiClient;
import jp.ixsalia.vis.expenses.views.activities.AgentApprovalOrSkipActivity;
import jp.ixsalia.vis.expenses.views.activities.ApprovalActivity;
import jp.ixsalia.vis.expenses.views.activities.ApprovalOrSkipListActivity;
import jp.ixsalia.vis.expenses.views.activities.ApprovalPendingListActivity;
import jp.ixsalia.vis.expenses.views.activities.ApprovalRouteActivity;
import jp.ixsalia.vis.expenses.views.activities.ApprovedListActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpenseAddActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;
import jp.ixsalia.vis.expenses.views.activities.SplashActivity;
import jp.ixsalia.vis.expenses.views.adapters.ApprovalListAdapter;
import jp.ixsalia.vis.expenses.views.adapters.ApprovalOrSkipListAdapter;
import jp.ixsalia.vis.expenses.views.adapters.ApprovalPendingListAdapter;
import jp.ixsalia.vis.expenses.views.adapters.ApprovedListAdapter;
import jp.ixsalia.vis.expenses.views.fragments.ApprovalListFragment;
import jp.ixsalia.vis.expenses.views.fragments.ApprovalOrSkipListFragment;
import jp.ixsalia.vis.expenses.views.fragments.ApprovalPendingListFragment;
import jp.ixsalia.vis.expenses.views.fragments.ApprovedListFragment;

/**
 * The approval jobs, each from the screen the approver starts on, through the app's own classes,
 * against the replacement server. Seed: in サンプル商事 (no workflow) sato's application 1 waits on
 * route 1 for suzuki, then takahashi; in サンプル物流 (workflow) sato's application 4 waits on route 3
 * for ito, then watanabe. Further applications are applied in each test through the applicant's
 * own endpoint.
 */
public class ApprovalsTest extends ScreenTest {

    /** Home page 4 lists what waits for suzuki; swipe approve (with comment), take back, bulk approve. */
    @Test
    public void approvalListWithoutWorkflow() throws Exception {
        // Two more applications on route 1 join the seeded one, so the first approver's list holds
        // three, with the newest, 6月 交通費, at the top.
        signIn("sato");
        int a = apply(2, "5月 交通費", 1);
        int b = apply(2, "6月 交通費", 1);
        signIn("suzuki");
        ExpensesListActivity home = open(ExpensesListActivity.class, new Intent().putExtra("index", 4));
        ApprovalListFragment list = fragment(home, ApprovalListFragment.class);
        ApprovalListAdapter adapter = (ApprovalListAdapter) rows(list).getAdapter();
        waitUntil(() -> adapter.getListData().size() == 3);
        assertEquals("6月 交通費", adapter.getListData().get(0).getTitle());

        // Row 2 is the seeded application 1. Swiping approve opens the comment dialog. The comment
        // is stored as the note of route unit 1, the first step, and the toast reads the count 1
        // and the success message.
        row(list, 2).findViewById(R.id.flick_button_approve).performClick();
        confirm("確認しました");
        waitUntil(() -> adapter.getListData().size() == 2);
        assertEquals("1 " + app().getString(R.string.mess_approve_success), ShadowToast.getTextOfLatestToast());
        assertEquals("確認しました", step(1, 1).get("note").getAsString());

        // Under filter entry 0 the list holds three again. The one approved just now comes last
        // and offers only TakeBack; taking it back brings Approval back among its actions.
        filter(home, 0);
        waitUntil(() -> adapter.getListData().size() == 3);
        GetApprovalListResponseDto.ApprovalItem done = adapter.getListData().get(2);
        assertEquals(java.util.Collections.singletonList("TakeBack"), done.getAvailableAction());
        row(list, 2).findViewById(R.id.flick_button_takeback).performClick();
        waitUntil(() -> adapter.getListData().get(2).getAvailableAction().contains("Approval"));

        // Checking the two new rows and pressing the toolbar approve button runs a bulk approval.
        // The completion dialog shows 2 done, and both applications move on to step 2.
        row(list, 0).<android.widget.CheckBox>findViewById(R.id.list_item_checkbox).setChecked(true);
        row(list, 1).<android.widget.CheckBox>findViewById(R.id.list_item_checkbox).setChecked(true);
        home.findViewById(R.id.btnApproval).performClick();
        confirm("");
        waitUntil(() -> alert().findViewById(R.id.complete_success_count) != null);
        assertEquals(app().getString(R.string.complete_count) + "2",
                text(alert(), R.id.complete_success_count));
        assertTrue(step(a, 2).get("isCurrent").getAsBoolean());
        assertTrue(step(b, 2).get("isCurrent").getAsBoolean());
    }

    /** A bulk run goes on past a target the server refuses (changed since the list loaded): processed 2, done 1. */
    @Test
    public void bulkRunCountsARefusedTarget() throws Exception {
        signIn("sato");
        int a = apply(2, "5月 交通費", 1);
        signIn("suzuki");
        ExpensesListActivity home = open(ExpensesListActivity.class, new Intent().putExtra("index", 4));
        ApprovalListFragment list = fragment(home, ApprovalListFragment.class);
        ApprovalListAdapter adapter = (ApprovalListAdapter) rows(list).getAdapter();
        waitUntil(() -> adapter.getListData().size() == 2);
        // Approving a through the API after the list has loaded makes that row stale. The bulk run
        // below still processes both rows but counts only the seeded one as done, and that one
        // still moves on to step 2.
        approve(a);

        row(list, 0).<android.widget.CheckBox>findViewById(R.id.list_item_checkbox).setChecked(true);
        row(list, 1).<android.widget.CheckBox>findViewById(R.id.list_item_checkbox).setChecked(true);
        home.findViewById(R.id.btnApproval).performClick();
        confirm("");
        waitUntil(() -> alert().findViewById(R.id.complete_success_count) != null);
        assertEquals(app().getString(R.string.process_count) + "2", text(alert(), R.id.complete_process_count));
        assertEquals(app().getString(R.string.complete_count) + "1", text(alert(), R.id.complete_success_count));
        assertTrue(step(1, 2).get("isCurrent").getAsBoolean());
    }

    /**
     * Watanabe's pending approvals: pulled-up ones too, only his own with the switch,
     * search, one approved by swiping, two in bulk; the network-error box's tap reloads.
     */
    @Test
    public void pendingApprovals() throws Exception {
        signIn("yamamoto");
        // Both applications are made through the proxy, on routes 3 and 4. With the seeded
        // application 4 this approver's pending list holds three.
        int stock = applyFor("倉庫備品", 3);
        int own = applyFor("センター出張", 4);
        signIn("watanabe");
        // The screen opens with the network off, so its error box shows. Running the returned
        // Runnable turns the network back on, and tapping the box reloads the list.
        Runnable online = offline();
        ApprovalPendingListActivity screen = fromDrawer(132, ApprovalPendingListActivity.class);
        ApprovalPendingListFragment list = fragment(screen, ApprovalPendingListFragment.class);
        ApprovalPendingListAdapter adapter = (ApprovalPendingListAdapter) rows(list).getAdapter();
        assertEquals(View.VISIBLE, screen.err_box.getVisibility());
        online.run();
        screen.err_box.performClick();
        waitUntil(() -> adapter.getListData().size() == 3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.areaCheckSyounin).getVisibility());

        // The areaCheckSyounin switch narrows the list to this approver's own steps, which is one
        // row. A second tap turns the switch off before the search.
        screen.findViewById(R.id.areaCheckSyounin).performClick();
        waitUntil(() -> adapter.getListData().size() == 1);
        assertEquals("センター出張", adapter.getListData().get(0).title);
        screen.findViewById(R.id.areaCheckSyounin).performClick();
        // The search for センター matches two rows. Swiping approve on row 0 leaves one, and own reads
        // approved on the server.
        search(screen, "センター");
        waitUntil(() -> adapter.getListData().size() == 2);
        row(list, 0).findViewById(R.id.flick_button_approve).performClick();
        confirm("");
        waitUntil(() -> adapter.getListData().size() == 1);
        assertEquals("approved", detail(own).get("applicationStatus").getAsString());

        // tv_textDelete clears the search, and the two left are approved together in bulk.
        screen.findViewById(R.id.tv_textDelete).performClick();
        waitUntil(() -> adapter.getListData().size() == 2);
        row(list, 0).<android.widget.CheckBox>findViewById(R.id.list_item_checkbox).setChecked(true);
        row(list, 1).<android.widget.CheckBox>findViewById(R.id.list_item_checkbox).setChecked(true);
        screen.findViewById(R.id.btnApproval).performClick();
        confirm("");
        waitUntil(() -> adapter.getListData().isEmpty());
        assertEquals("approved", detail(stock).get("applicationStatus").getAsString());
        assertEquals("approved", detail(4).get("applicationStatus").getAsString());
    }

    /** Ito's pending list offers the one he approved while the next step waits, under 引き戻し; taken back by swiping. */
    @Test
    public void takeBackFromThePendingList() throws Exception {
        signIn("ito");
        // Approving application 4 as the first step's approver leaves the next step waiting. That
        // puts it under filter entry 3, where it can be taken back.
        approve(4);
        ApprovalPendingListActivity screen = fromDrawer(132, ApprovalPendingListActivity.class);
        ApprovalPendingListFragment list = fragment(screen, ApprovalPendingListFragment.class);
        ApprovalPendingListAdapter adapter = (ApprovalPendingListAdapter) rows(list).getAdapter();
        // The first load must finish, or its answer could arrive after the filter and replace the
        // filtered rows.
        waitForRequests();
        filter(screen, 3);
        waitUntil(() -> adapter.getListData().size() == 1);
        row(list, 0).findViewById(R.id.flick_button_takeback).performClick();
        // Taking it back by swiping makes step 1 current again.
        waitUntil(() -> step(4, 1).get("isCurrent").getAsBoolean());
    }

    /**
     * Ito's handled list: filter, search; the detail's take back (which leaves the screen
     * out of edit mode); the taken-back one approved again from the list's toolbar; the
     * network-error box's tap reloads.
     */
    @Test
    public void approvedListAndTakeBack() throws Exception {
        signIn("ito");
        approve(4);
        Runnable online = offline();
        ApprovedListActivity screen = fromDrawer(133, ApprovedListActivity.class);
        ApprovedListFragment list = fragment(screen, ApprovedListFragment.class);
        ApprovedListAdapter adapter = (ApprovedListAdapter) rows(list).getAdapter();
        online.run();
        adapter.getListData().clear(); // rows loaded while offline: wait for the reload's answer
        screen.err_box.performClick();
        waitUntil(() -> adapter.getListData().size() == 1);
        // The row shows 承認中 because the next step is still waiting.
        assertEquals("承認中", adapter.getListData().get(0).displayStatus);
        // Filter entry 2 shows nothing. Back on entry 0, the search for 往訪 finds the one row.
        filter(screen, 2);
        waitUntil(() -> adapter.getListData().isEmpty());
        filter(screen, 0);
        search(screen, "往訪");
        waitUntil(() -> adapter.getListData().size() == 1);

        // Taking back from the detail hides edit_view at once, before the activity finishes.
        // Afterwards step 1 is current again.
        row(list, 0).findViewById(R.id.viewItem).performClick();
        ApprovalActivity detail = (ApprovalActivity) open(started());
        View takeBack = detail.findViewById(R.id.request_footer_button_takeback);
        waitUntil(() -> takeBack.getVisibility() == View.VISIBLE);
        takeBack.performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.edit_view).getVisibility());
        waitUntil(detail::isFinishing);
        assertTrue(step(4, 1).get("isCurrent").getAsBoolean());

        // back resumes the list. Under filter entry 5 the taken-back application offers Approval,
        // and a bulk approval moves it on to step 2.
        back(screen);
        filter(screen, 5);
        waitUntil(() -> adapter.getListData().size() == 1 && adapter.getListData().get(0).availableAction.contains("Approval"));
        adapter.getListData().get(0).selected = true; // this list's rows show no checkbox
        screen.findViewById(R.id.btnApproval).performClick();
        confirm("");
        waitUntil(() -> step(4, 2).get("isCurrent").getAsBoolean());
    }

    /** Without a workflow: the detail's header, fields, route and expenses; approve, deny another, take the first back. */
    @Test
    public void approvalDetailApprovesAndDenies() throws Exception {
        signIn("sato");
        int other = apply(2, "5月 交通費", 1);
        signIn("suzuki");
        ExpensesListActivity home = open(ExpensesListActivity.class, new Intent().putExtra("index", 4));
        ApprovalListFragment list = fragment(home, ApprovalListFragment.class);
        ApprovalListAdapter adapter = (ApprovalListAdapter) rows(list).getAdapter();
        // Two rows: the new application at 0 and the seeded application 1 at 1, which is opened.
        waitUntil(() -> adapter.getListData().size() == 2);
        row(list, 1).findViewById(R.id.viewItem).performClick();
        ApprovalActivity detail = (ApprovalActivity) open(started());
        // The title shows only once the detail has loaded, so the other checks wait for it. The
        // two expenses are the seeded 25 and 26.
        waitUntil(() -> text(detail, R.id.title).equals("4月 客先訪問交通費"));
        assertEquals("客先訪問", value(detail, "目的").getText().toString());
        assertEquals("課長・部長承認", text(detail, R.id.app_item_value_route));
        assertEquals(2, detail.<RecyclerView>findViewById(R.id.rcvListExpenses).getAdapter().getItemCount());
        // No take back yet, since this approver has not acted on it.
        assertEquals(View.GONE, detail.findViewById(R.id.request_footer_button_takeback).getVisibility());
        // The footer's approve button shows the same comment dialog as the list. Its comment
        // becomes the note of unit 1.
        detail.findViewById(R.id.request_footer_button_approvalall).performClick();
        confirm("承認します");
        waitUntil(detail::isFinishing);
        assertEquals("承認します", step(1, 1).get("note").getAsString());

        // back resumes the home list, which reloads with only the new application left.
        back(home);
        waitUntil(() -> adapter.getListData().size() == 1);
        row(list, 0).findViewById(R.id.viewItem).performClick();
        ApprovalActivity second = (ApprovalActivity) open(started());
        waitUntil(() -> text(second, R.id.title).equals("5月 交通費"));
        // Denial with a comment ends the application as denial.
        second.findViewById(R.id.request_footer_button_denialall).performClick();
        confirm("対象外です");
        waitUntil(second::isFinishing);
        assertEquals("denial", detail(other).get("applicationStatus").getAsString());

        // Opening application 1 again, now approved by this approver, shows the take-back footer
        // button. Using it makes step 1 current again.
        ApprovalActivity again = openApproval(1, false);
        View takeBack = again.findViewById(R.id.request_footer_button_takeback);
        waitUntil(() -> takeBack.getVisibility() == View.VISIBLE);
        takeBack.performClick();
        waitUntil(again::isFinishing);
        assertTrue(step(1, 1).get("isCurrent").getAsBoolean());
    }

    /**
     * With a workflow: remand (of one with an expense) to a step chosen from the steps the server
     * gives, with a memo holding ':'; a remand the server gives no step for shows the error.
     */
    @Test
    public void remandToAChosenStep() throws Exception {
        signIn("yamamoto");
        // Made through the proxy with expense 27 on route 3 and approved at the first step, so the
        // second step's approver can remand it.
        int id = applyFor("倉庫用品", 3, 27);
        signIn("ito");
        approve(id);
        signIn("watanabe");
        ApprovalActivity detail = openApproval(id, true);
        // The remand dialog's selector lists the steps the server gives: two here. Choosing the
        // one at index 1 sends the application back to step 1.
        detail.findViewById(R.id.request_footer_button_remand).performClick();
        waitUntil(() -> alert() != null && alert().isShowing());
        Dialog steps = alert();
        steps.findViewById(R.id.approval_remand_select).performClick();
        android.view.ViewGroup choices = steps.findViewById(R.id.approval_remand_select_items);
        assertEquals(2, choices.getChildCount());
        choices.getChildAt(1).performClick();
        // The memo keeps its ':' unchanged when stored as the note of unit 2.
        steps.<TextView>findViewById(R.id.approval_remand_select_memo_value).setText("金額: 要確認");
        steps.findViewById(R.id.positive_button).performClick();
        waitUntil(detail::isFinishing);
        assertEquals("金額: 要確認", step(id, 2).get("note").getAsString());
        assertTrue(step(id, 1).get("isCurrent").getAsBoolean());

        // Application 4 is opened as its first approver, then withdrawn by the applicant behind
        // the open screen. The remand then gets no step from the server and shows a different
        // dialog, without the step list.
        signIn("ito");
        ApprovalActivity again = openApproval(4, true);
        signIn("yamamoto");
        post("https://expense.example//api/v5/application/withdrawall", JsonParser.parseString("{\"targets\": [{\"id\": 4}]}"));
        signIn("ito");
        again.findViewById(R.id.request_footer_button_remand).performClick();
        waitUntil(() -> alert() != steps && alert().isShowing());
        assertEquals(null, alert().findViewById(R.id.approval_remand_select_items));
    }

    /**
     * The final approver edits an expense of the application (saved with calc: the totals
     * follow) and a field, then approves: the server holds his edits.
     */
    @Test
    public void finalApproverEditsThenApproves() throws Exception {
        signIn("sato");
        // Form 1 on route 1, with body field 103 set and expenses 1 and 2. Approving it at the
        // first step leaves the final step to the approver who edits it.
        int id = apply(1, "4月 備品購入", 1, "[{\"id\": 103, \"reserveId\": 2002, \"value\": \"文具店\"}]", 1, 2);
        signIn("suzuki");
        approve(id);
        signIn("takahashi");
        ApprovalActivity detail = openApproval(id, false);
        // The edit button shows for this final approver. Pressing it makes the expense rows open
        // their form for editing.
        View edit = detail.findViewById(R.id.btn_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        RecyclerView expenses = detail.findViewById(R.id.rcvListExpenses);
        // Idling lets the RecyclerView lay out its holders, so findViewHolderForAdapterPosition(0)
        // isn't null.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        expenses.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.expense_list_item).performClick();
        Intent open = started();
        ExpenseAddActivity form = (ExpenseAddActivity) open(open);
        TextView money = form.findViewById(R.id.view_expense_item_money).findViewById(R.id.expense_item_value);
        // The money field fills in once the expense loads. Changing 880 to 1000 adds 120 to the
        // total.
        waitUntil(() -> money.getText().toString().equals("880"));
        money.setText("1000");
        // Saving asks for confirmation. The two-second idle lets the save run to the point where
        // the form finishes.
        form.findViewById(R.id.rightTextButton).performClick();
        alert().findViewById(R.id.btnOK).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        waitUntil(form::isFinishing);
        // The two activities were built apart, so the form's result reaches the detail only
        // through receiveResult. back then resumes the detail so it shows the new totals.
        shadowOf(detail).receiveResult(open, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        back(detail);
        // The total follows the edit: 3,350 here, 120 more than before.
        waitUntil(() -> value(detail, "合計金額").getText().toString().equals("3,350"));

        ((EditText) value(detail, "支払先")).setText("文具センター");
        detail.findViewById(R.id.request_footer_button_approvalall).performClick();
        confirm("");
        waitUntil(detail::isFinishing);
        JsonObject approved = detail(id);
        assertEquals("approved", approved.get("applicationStatus").getAsString());
        assertEquals("文具センター", body(approved, 103));
        assertEquals("3350", body(approved, 104));
    }

    /** From the detail, an expense opens, the route opens with its steps, an attachment downloads. */
    @Test
    public void expenseRouteAndAttachmentOfTheDetail() throws Exception {
        signIn("sato");
        // A temporary text file is uploaded to the cache-file endpoint; the first id in the answer
        // names it.
        java.io.File file = java.io.File.createTempFile("memo", ".txt");
        java.nio.file.Files.write(file.toPath(), "memo".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        JsonObject upload = JsonParser.parseString(new ApiClient().postImage("https://expense.example//api/CacheFiles/Post",
                file.getPath()).json).getAsJsonObject();
        String fileId = upload.getAsJsonArray("ids").get(0).getAsString();
        // Field 112's value is a JSON string holding the file's id, name and mime type. It is
        // escaped twice, once as a string inside the body's JSON and once for the Java literal.
        int id = apply(1, "4月 備品購入", 1, "[{\"id\": 112, \"reserveId\": 0, \"value\": \"[{\\\"id\\\": \\\"" + fileId
                + "\\\", \\\"name\\\": \\\"memo.txt\\\", \\\"mime\\\": \\\"text/plain\\\"}]\"}]", 1);
        signIn("suzuki");
        ApprovalActivity detail = openApproval(id, false);
        RecyclerView expenses = detail.findViewById(R.id.rcvListExpenses);
        // The expense row only starts ExpenseAddActivity, with expenseId 1. That intent is
        // checked, not built.
        waitUntil(() -> expenses.getAdapter().getItemCount() == 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        expenses.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.expense_list_item).performClick();
        Intent expense = started();
        assertEquals(ExpenseAddActivity.class.getName(), expense.getComponent().getClassName());
        assertEquals(1, expense.getIntExtra("expenseId", 0));

        ((View) detail.findViewById(R.id.app_item_value_route).getParent()).performClick();
        ApprovalRouteActivity route = (ApprovalRouteActivity) open(started());
        android.view.ViewGroup units = route.findViewById(R.id.listLayoutView);
        waitUntil(() -> units.getChildCount() == 3);
        assertEquals("1:鈴木 花子", units.getChildAt(1).<TextView>findViewById(R.id.approval_route_name).getText().toString());
        // The route screen is finished and the detail resumed before the attachment is reached.
        route.finish();
        back(detail);

        // The attachment list is found from the root view of the 添付ファイル row's value, not from the
        // row itself.
        RecyclerView files = value(detail, "添付ファイル").getRootView().findViewById(R.id.list_attachment_files);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        files.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView).performClick();
        // The download is confirmed in a dialog. The DownloadManager shadow's first request then
        // points at the uploaded file's id.
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        android.app.DownloadManager downloads = (android.app.DownloadManager) app().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString().contains("/voucherbox/image/" + fileId));
    }

    /**
     * Yamamoto's approve-or-skip list (its untreated rows): the agent chosen by search (a search
     * with no match empties the list without the no-item dialog), the header's count (kept on the
     * list's filter), take back, apply again, withdraw.
     */
    @Test
    public void approveOrSkipAgentList() throws Exception {
        signIn("yamamoto");
        // The application is approved at the first step, so it counts among the proxy's untreated
        // rows. The list first shows one row, with the applicant's name and the L0014 count 1 in
        // the header.
        int stock = applyFor("倉庫備品", 3);
        signIn("ito");
        approve(stock);
        signIn("yamamoto");
        ApprovalOrSkipListActivity screen = fromDrawer(124, ApprovalOrSkipListActivity.class);
        ApprovalOrSkipListFragment list = fragment(screen, ApprovalOrSkipListFragment.class);
        ApprovalOrSkipListAdapter adapter = (ApprovalOrSkipListAdapter) rows(list).getAdapter();
        waitUntil(() -> adapter.getListData().size() == 1);
        assertEquals("佐藤 太郎", text(screen, R.id.tvChoiceUser));
        assertEquals(app().getString(R.string.L0014, "1"), header(screen));

        // The agent picker starts for a result. A search with no match empties its list and shows
        // no dialog, which dialogMessage returning null confirms.
        screen.findViewById(R.id.selectUserButton).performClick();
        Intent pick = started();
        AgentApprovalOrSkipActivity picker = (AgentApprovalOrSkipActivity) open(pick);
        RecyclerView users = picker.findViewById(R.id.select_list);
        waitUntil(() -> users.getAdapter().getItemCount() == 1);
        EditText word = picker.findViewById(R.id.edtSearch);
        word.setText("該当なし");
        word.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> users.getAdapter().getItemCount() == 0);
        assertEquals(null, dialogMessage());
        word.setText("佐藤");
        word.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> users.getAdapter().getItemCount() == 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Tapping the only user sets the picker's result. It is fed to the list screen with
        // receiveResult, and back resumes it to load that user's rows, here the seeded 4.
        users.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        back(screen);
        waitUntil(() -> adapter.getListData().size() == 1 && adapter.getListData().get(0).id == 4);

        // Taking back keeps the header's count at 1. Applying again brings Withdraw among the
        // actions, and withdrawing removes the row.
        row(list, 0).findViewById(R.id.flick_button_application_takeback).performClick();
        waitUntil(() -> adapter.getListData().get(0).status.equals("takeback"));
        assertEquals(app().getString(R.string.L0014, "1"), header(screen));
        row(list, 0).findViewById(R.id.flick_button_application).performClick();
        waitUntil(() -> adapter.getListData().get(0).availableAction.contains("Withdraw"));
        row(list, 0).findViewById(R.id.flick_button_cancel).performClick();
        waitUntil(() -> adapter.getListData().isEmpty());
        // The status is read through the approver's detail endpoint, so the approver signs in
        // again to read it.
        signIn("ito");
        assertEquals("withdraw", detail(4).get("applicationStatus").getAsString());
    }

    /** A workflow link for an approval opens its detail, found by the link's key; its route, then remand. */
    @Test
    public void workflowLinkOpensTheApproval() throws Exception {
        signIn("ito");
        // The key is the tenant and the application id joined by ':', Base64-encoded with NO_WRAP.
        String key = android.util.Base64.encodeToString("tnt-sample-butsuryu:4".getBytes(java.nio.charset.StandardCharsets.UTF_8),
                android.util.Base64.NO_WRAP);
        // The link goes to the splash screen. After a second's idle, the login check it starts is
        // built, and that one starts the approval detail.
        open(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(SplashActivity.PACKAGE + "mail/Approval/Workflow?q=" + key)));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        open(started());
        ApprovalActivity detail = (ApprovalActivity) open(started());
        waitUntil(() -> text(detail, R.id.title).equals("物流センター往訪"));
        // The detail offers approval to this approver, and its route row opens three units.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.request_footer_button_approvalall).getVisibility());

        ((View) detail.findViewById(R.id.app_item_value_route).getParent()).performClick();
        ApprovalRouteActivity route = (ApprovalRouteActivity) open(started());
        android.view.ViewGroup units = route.findViewById(R.id.listLayoutView);
        waitUntil(() -> units.getChildCount() == 3);
        route.finish();
        back(detail);
        // Remanding to the first step offered, with no memo, sets the status to remand.
        detail.findViewById(R.id.request_footer_button_remand).performClick();
        waitUntil(() -> alert() != null && alert().isShowing());
        alert().findViewById(R.id.approval_remand_select).performClick();
        alert().<android.view.ViewGroup>findViewById(R.id.approval_remand_select_items).getChildAt(0).performClick();
        alert().findViewById(R.id.positive_button).performClick();
        waitUntil(detail::isFinishing);
        assertEquals("remand", detail(4).get("applicationStatus").getAsString());
    }

    // ---- helpers ------------------------------------------------------------------------

    /** Applies a new application of the signed-in applicant (purpose field filled) on a route; its id. */
    private static int apply(int managementFormId, String title, int routeId) {
        // The one body field's id is managementFormId * 100 + 1 (201 for form 2), and it is filled
        // with the title.
        return apply(managementFormId, title, routeId, "[{\"id\": " + (managementFormId * 100 + 1)
                + ", \"reserveId\": 0, \"value\": \"" + title + "\"}]");
    }

    /** Applies a new application of the signed-in applicant with this body and these expenses on a route; its id. */
    private static int apply(int managementFormId, String title, int routeId, String body, int... expenseIds) {
        // The apply must answer success. The id then comes from the signed-in user's own list,
        // found by title.
        JsonObject app = new JsonObject();
        app.addProperty("managementFormId", managementFormId);
        app.addProperty("title", title);
        app.addProperty("approvalRouteId", routeId);
        app.add("body", JsonParser.parseString(body));
        app.add("expenses", expenses(expenseIds));
        assertEquals("success", post("https://expense.example//api/v5/application/apply", app).get("status").getAsString());
        return idOf(get("https://expense.example//api/v5/application/get?searchType="), title);
    }

    /** Applies a new application of sato (サンプル物流) through yamamoto, his proxy, with these expenses; its id. */
    private static int applyFor(String title, int routeId, int... expenseIds) {
        // proxyUserCode E2001 makes the signed-in proxy apply on that user's behalf, always on
        // form 2 with field 201. The id is looked up in the proxy list with searchType=all.
        JsonObject app = new JsonObject();
        app.addProperty("managementFormId", 2);
        app.addProperty("title", title);
        app.addProperty("approvalRouteId", routeId);
        app.addProperty("proxyUserCode", "E2001");
        app.add("body", JsonParser.parseString("[{\"id\": 201, \"reserveId\": 0, \"value\": \"" + title + "\"}]"));
        app.add("expenses", expenses(expenseIds));
        assertEquals("success", post("https://expense.example//api/v5/application/apply", app).get("status").getAsString());
        return idOf(get("https://app.example//api/v5/application/wf/proxyapplications?searchType=all&proxyUserCode=E2001"), title);
    }

    /** The expenses of an application to apply: [{id}]. */
    private static JsonArray expenses(int... ids) {
        // With no ids the array is empty, so the application carries no expenses.
        JsonArray expenses = new JsonArray();
        for (int id : ids) {
            JsonObject e = new JsonObject();
            e.addProperty("id", id);
            expenses.add(e);
        }
        return expenses;
    }

    /** Opens the approval detail as the lists do (the workflow lists with fromWorkflow). */
    private ApprovalActivity openApproval(int id, boolean workflow) {
        // mode 1 with approvalId opens a saved approval. fromWorkflow must match the list it would
        // come from, or the detail may load through another path. The method returns once the item
        // rows are built.
        Intent intent = new Intent(app(), ApprovalActivity.class).putExtra("mode", 1).putExtra("approvalId", id)
                .putExtra("fromWorkflow", workflow);
        ApprovalActivity detail = open(ApprovalActivity.class, intent);
        waitUntil(() -> detail.<android.view.ViewGroup>findViewById(R.id.appDetailItemContainer).getChildCount() > 0);
        return detail;
    }

    /** Opens the home screen, expands the drawer section of an item and taps it; the screen it opens. */
    private <T extends Activity> T fromDrawer(long item, Class<T> type) {
        // Drawer items are numbered in tens within a section, so item / 10 * 10 is the section's
        // header. For 132 that is 130, tapped first to expand it, then 132 itself.
        ExpensesListActivity home = open(ExpensesListActivity.class, new Intent());
        tapMenu(home, item / 10 * 10);
        tapMenu(home, item);
        return type.cast(open(started()));
    }

    /** Opens the search area with the toolbar button and searches the word. */
    private static void search(Activity screen, String text) {
        screen.findViewById(R.id.btnApplicationsearch).performClick();
        EditText word = screen.findViewById(R.id.edtSearch);
        word.setText(text);
        word.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
    }

    /** The count the header of the approve-or-skip list shows (in its label). */
    private static String header(Activity screen) {
        // The header's current card is the one tagged xxx followed by the pager's current item.
        androidx.viewpager.widget.ViewPager header = screen.findViewById(R.id.viewPager);
        View card = header.findViewWithTag("xxx" + header.getCurrentItem());
        return card.<TextView>findViewById(R.id.expenses_card_item_left).getText().toString();
    }

    /** The value view of the detail's row with this label. */
    private static TextView value(Activity detail, String label) {
        // The fixed area is searched before the item area, and the first exact label match wins.
        // It fails the test if no row matches.
        for (int id : new int[]{R.id.appDetailFixedItemContainer, R.id.appDetailItemContainer}) {
            android.view.ViewGroup container = detail.findViewById(id);
            for (int i = 0; i < container.getChildCount(); i++) {
                TextView l = container.getChildAt(i).findViewById(R.id.app_item_label);
                if (l != null && label.equals(l.getText().toString())) {
                    return container.getChildAt(i).findViewById(R.id.app_item_value);
                }
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * Returns the value of the first body field with this id, as a string. It fails the test if
     * there is none.
     */
    private static String body(JsonObject detail, int fieldId) {
        for (JsonElement e : detail.getAsJsonArray("body")) {
            if (e.getAsJsonObject().get("id").getAsInt() == fieldId) {
                return e.getAsJsonObject().get("value").getAsString();
            }
        }
        throw new AssertionError("no field " + fieldId);
    }

    /**
     * The first row with this title wins, so a title repeated from an earlier application gives
     * the older id.
     */
    private static int idOf(JsonObject list, String title) {
        for (JsonElement e : list.getAsJsonArray("data")) {
            if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
                return e.getAsJsonObject().get("id").getAsInt();
            }
        }
        throw new AssertionError("no " + title);
    }

    /** Approves the application as the signed-in approver, through the server. */
    private static void approve(int id) {
        // Goes through the bulk endpoint with a single target. The answer is not checked.
        post("https://api.service.example//api/v5/Approval/approvalall", JsonParser.parseString("{\"targets\": [{\"id\": " + id + "}]}"));
    }

    /** The approval detail as the signed-in approver gets it. */
    private static JsonObject detail(int id) {
        return get("https://api.service.example//api/v5/Approval/" + id);
    }

    /** Route unit n (0 = the applicant, then one a step) of an application, as its approver sees it. */
    static JsonObject step(int id, int n) {
        // Index 0 of approvalRoutes is the applicant's unit, and index n is step n.
        return detail(id).getAsJsonArray("approvalRoutes").get(n).getAsJsonObject();
    }

    /** Writes the comment into the approval dialog shown last and confirms it. */
    static void confirm(String comment) {
        // Serves approve, deny and the other comment dialogs alike: the comment goes into
        // edtComment and btnApprove confirms it.
        Dialog dialog = alert();
        dialog.<EditText>findViewById(R.id.edtComment).setText(comment);
        dialog.findViewById(R.id.btnApprove).performClick();
    }

    /** Picks the n-th (0-based) entry of the filter popup of the screen's header. */
    private static void filter(Activity screen, int n) {
        // The popup's entries carry their 0-based index as a string tag.
        androidx.viewpager.widget.ViewPager header = screen.findViewById(R.id.viewPager);
        header.findViewWithTag("xxx" + header.getCurrentItem()).findViewById(R.id.expenses_card_item_left).performClick();
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        popup.findViewWithTag(String.valueOf(n)).performClick();
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView rows(Fragment list) {
        return list.getView().findViewById(R.id.rcvListData);
    }

    /**
     * Scrolling and idling make sure the holder is laid out; a position the adapter lacks gives a
     * null holder and a NullPointerException.
     */
    private static View row(Fragment list, int position) {
        rows(list).scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return rows(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Dialog dialog, int id) {
        return dialog.<TextView>findViewById(id).getText().toString();
    }

    /**
     * The answer must parse as a JSON object, or the call fails here.
     */
    private static JsonObject post(String url, Object body) {
        return JsonParser.parseString(new ApiClient().postWithToken(url, body).json).getAsJsonObject();
    }

    private static JsonObject get(String url) {
        return JsonParser.parseString(new ApiClient().getWithToken(url, new HashMap<>()).json).getAsJsonObject();
    }
}
