/*
 * Robolectric tests of the app's shell screens. Each test signs a test user in, opens an activity
 * through the ScreenTest helpers and clicks its views. It then checks what the screen shows, what
 * it saves and which intents it starts. The settings tests find switches by label in the
 * expandable list, save through the confirm dialog, and reopen the screen to check that the saved
 * values load back. The drawer tests read the menu's item ids in order, tap them, and check each
 * started intent's component and "index" extra. The network tests point the "expenses.server"
 * system property at a closed port or at a local JDK HttpServer to drive the progress dialog and
 * the error toasts.
 */
package jp.ixsalia.vis.expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import jp.ixsalia.vis.expenses.dtos.PostExpenseDeleteRequestDto;
import jp.ixsalia.vis.expenses.events.NotificationResponsePostEvent;
import jp.ixsalia.vis.expenses.usecases.ExpenseUseCase;
import jp.ixsalia.vis.expenses.views.activities.ApprovalOrSkipListActivity;
import jp.ixsalia.vis.expenses.views.activities.ApprovalPendingListActivity;
import jp.ixsalia.vis.expenses.views.activities.ChangeProfileActivity;
import jp.ixsalia.vis.expenses.views.activities.DataConnectActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;
import jp.ixsalia.vis.expenses.views.activities.ProxyApplicationListActivity;
import jp.ixsalia.vis.expenses.views.activities.ProxyExpensesListActivity;
import jp.ixsalia.vis.expenses.views.activities.ReceiptListActivity;
import jp.ixsalia.vis.expenses.views.activities.SettingActivity;
import jp.ixsalia.vis.expenses.views.activities.TutorialActivity;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

/**
 * The shell's jobs: notification settings, profile, help and licences, both drawers, and the
 * shell services of BaseActivity.
 */
public class ShellTest extends ScreenTest {

    /**
     * Group positions passed to the expandable list adapter: the tests treat group 0 as the push
     * rows and group 1 as the e-mail rows.
     */
    private static final int PUSH = 0;
    private static final int MAIL = 1;

    /** The switch of a settings row, as the list draws it. */
    private static Switch row(SettingActivity settings, int group, String label) {
        // Each child row is built through the adapter rather than searched for in the window, so a
        // row is found whether or not the list has laid it out. The first child whose text equals
        // the label exactly wins.
        ExpandableListView list = settings.findViewById(R.id.setting_expandable_listview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            // A null convertView asks the adapter for a new row, so each call reads the adapter's
            // current state rather than a recycled view.
            View row = adapter.getChildView(group, i, false, null, list);
            TextView text = row.findViewById(R.id.child_row_text);
            // Children without a child_row_text view are skipped rather than failing the lookup.
            if (text != null && label.equals(text.getText().toString())) {
                return row.findViewById(R.id.checkbox);
            }
        }
        // Putting the label in the error makes a renamed or missing row show in the test report.
        throw new AssertionError("no row " + label);
    }

    private SettingActivity openSettings() {
        SettingActivity settings = open(SettingActivity.class, new Intent());
        // 差戻 is on for e-mail by default, so the rows are filled once it shows on.
        waitUntil(() -> row(settings, MAIL, "差戻").isChecked());
        return settings;
    }

    private void save(SettingActivity settings) {
        // Saving needs two steps, the title button and then the positive dialog button. Waiting
        // for one NotificationResponsePostEvent answer keeps a reopened screen from loading before
        // the save has landed.
        settings.findViewById(R.id.rightTextButton).performClick();
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        waitForAnswers(NotificationResponsePostEvent.class, 1);
    }

    @Test
    public void notificationSettingsAreLoadedChangedAndSaved() throws Exception {
        signIn("sato");
        SettingActivity settings = openSettings();
        assertTrue(row(settings, MAIL, "承認").isChecked());
        assertTrue(row(settings, PUSH, "連携データ受信時").isChecked());
        // One e-mail row and one push row go from on to off. The reopened screen shows them off
        // while the push row with the same label as the e-mail row stays on, so the two groups are
        // saved separately.
        row(settings, MAIL, "承認").performClick();
        row(settings, PUSH, "連携データ受信時").performClick();
        save(settings);

        // A second screen instance loads the settings afresh, so its switches show the saved state
        // and not the first screen's local clicks.
        SettingActivity again = openSettings();
        assertFalse(row(again, MAIL, "承認").isChecked());
        assertFalse(row(again, PUSH, "連携データ受信時").isChecked());
        assertTrue(row(again, PUSH, "承認").isChecked());
    }

    @Test
    public void scannerStorageCompaniesHaveTheOriginalStorageRow() throws Exception {
        signIn("ito");
        SettingActivity settings = openSettings();
        // Three rows are flipped. The original-storage push row and the e-mail 承認依頼 row go from on
        // to off, and the e-mail 連携データ受信時 row from off to on. Untouched rows in both groups keep
        // their values.
        row(settings, PUSH, "原本保存が必要な明細が存在するとき").performClick();
        row(settings, MAIL, "連携データ受信時").performClick();
        row(settings, MAIL, "承認依頼").performClick();
        save(settings);

        SettingActivity again = openSettings();
        assertFalse(row(again, PUSH, "原本保存が必要な明細が存在するとき").isChecked());
        assertTrue(row(again, PUSH, "連携データ受信時").isChecked());
        assertTrue(row(again, MAIL, "連携データ受信時").isChecked());
        assertFalse(row(again, MAIL, "承認依頼").isChecked());
        assertTrue(row(again, MAIL, "承認期限のリマインド").isChecked());
    }

    @Test
    public void profileChangeIsSavedAndRepaintsTheDrawer() throws Exception {
        signIn("sato");
        ExpensesListActivity home = open(ExpensesListActivity.class, new Intent());
        // The profile screen is started for a result. Opening it with that same intent lets the
        // test hand its result back to the home screen with receiveResult, as the framework would.
        tapMenu(home, 10);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        ChangeProfileActivity profile = open(ChangeProfileActivity.class, request.intent);
        // The name field fills only once the profile request answers, so the e-mail is checked
        // after that wait.
        waitUntil(() -> "佐藤 太郎".equals(text(profile, R.id.change_profile_name)));
        assertEquals("sato@shoji.example", text(profile, R.id.change_profile_email));

        ((TextView) profile.findViewById(R.id.change_profile_name)).setText("佐藤 次郎");
        // Saving must finish the screen with RESULT_OK before that result can be delivered to the
        // home screen below.
        profile.findViewById(R.id.rightTextButton).performClick();
        waitUntil(profile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());

        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
        back(home);
        // The drawer header shows the new name, so the returned result made the home screen redraw
        // it.
        assertEquals("佐藤 次郎", text(home, R.id.menu_user_name));
    }

    @Test
    public void helpOpensInTheBrowserAndLicencesInTheirScreen() throws Exception {
        signIn("sato");
        ExpensesListActivity home = open(ExpensesListActivity.class, new Intent());
        // Item 11 hands a help page URL to the browser. The licence entry starts
        // OssLicensesMenuActivity with the menu's own string as its title extra.
        tapMenu(home, 11);
        assertEquals("https://help.example/index.html", started().getDataString());

        home.findViewById(R.id.menu_license).performClick();
        Intent licences = started();
        assertEquals(OssLicensesMenuActivity.class.getName(), licences.getComponent().getClassName());
        assertEquals(app().getString(R.string.menu_item_license), licences.getStringExtra("title"));
    }

    /** Taps each item and checks the screen it starts: the activity and, for the home screen, its page. */
    private static void assertOpens(Activity activity, long id, Class<?> screen, int page) {
        tapMenu(activity, id);
        // The intent is read straight after the tap so that intents from different taps do not
        // mix. A missing "index" extra reads as -1, so passing -1 asserts that the screen gets no
        // page.
        Intent intent = started();
        assertEquals("item " + id, screen.getName(), intent.getComponent().getClassName());
        assertEquals("item " + id, page, intent.getIntExtra("index", -1));
    }

    @Test
    public void homeDrawerOpensEachScreenByRoleAndWorkflow() throws Exception {
        signIn("sato");
        ExpensesListActivity home = open(ExpensesListActivity.class, new Intent());
        // Each of the three users gets a different drawer. The first has 100, 101, 140 and 150 and
        // none of 110 to 130. The second has 110, 120 and 130 but no item 13. The third starts
        // with 110, 120 and 140, without 130.
        assertEquals(Arrays.asList(100L, 101L, 140L, 150L, 2L, 3L, 4L, 10L, 11L, 13L, 12L), menuIds(home));
        // Items 100 to 150 all reopen ExpensesListActivity and differ only in the index extra: 2,
        // 3, 0 and 1.
        assertOpens(home, 100, ExpensesListActivity.class, 2);
        assertOpens(home, 101, ExpensesListActivity.class, 3);
        assertOpens(home, 140, ExpensesListActivity.class, 0);
        assertOpens(home, 150, ExpensesListActivity.class, 1);
        assertOpens(home, 2, ReceiptListActivity.class, -1);
        assertOpens(home, 3, DataConnectActivity.class, -1);
        assertOpens(home, 4, SettingActivity.class, -1);
        assertOpens(home, 10, ChangeProfileActivity.class, -1);

        signIn("ito");
        ExpensesListActivity workflow = open(ExpensesListActivity.class, new Intent());
        assertEquals(Arrays.asList(110L, 120L, 130L, 140L, 150L, 2L, 3L, 4L, 10L, 11L, 12L), menuIds(workflow));
        // Tapped entries 110 and 130 are replaced in the list by their children 111 to 113 and 131
        // to 135, while the untapped 120 stays between them.
        tapMenu(workflow, 110);
        tapMenu(workflow, 130);
        assertEquals(Arrays.asList(111L, 112L, 113L, 120L, 131L, 132L, 133L, 134L, 135L), menuIds(workflow).subList(0, 9));
        assertOpens(workflow, 113, ProxyExpensesListActivity.class, 2);
        assertOpens(workflow, 132, ApprovalPendingListActivity.class, -1);

        signIn("yamamoto");
        ExpensesListActivity user = open(ExpensesListActivity.class, new Intent());
        assertEquals(Arrays.asList(110L, 120L, 140L), menuIds(user).subList(0, 3));
    }

    @Test
    public void menuFragmentDrawerOpensEachScreenAndLogsOut() throws Exception {
        signIn("ito");
        ApprovalPendingListActivity pending = open(ApprovalPendingListActivity.class, new Intent());
        // This screen's drawer lists the same ids in the same order as the home drawer does for
        // this user.
        assertEquals(Arrays.asList(110L, 120L, 130L, 140L, 150L, 2L, 3L, 4L, 10L, 11L, 12L), menuIds(pending));
        tapMenu(pending, 120);
        // Tapping 120 replaces it with its children 121 to 124 and leaves 110 and 130 around them.
        assertEquals(Arrays.asList(110L, 121L, 122L, 123L, 124L, 130L), menuIds(pending).subList(0, 6));
        // Child 122 reopens the home screen at page 3, while 123 and 124 start their own screens
        // with no page.
        assertOpens(pending, 122, ExpensesListActivity.class, 3);
        assertOpens(pending, 123, ProxyApplicationListActivity.class, -1);
        assertOpens(pending, 124, ApprovalOrSkipListActivity.class, -1);
        assertOpens(pending, 4, SettingActivity.class, -1);

        // The profile's result comes back to the screen, which repaints its drawer.
        tapMenu(pending, 10);
        ShadowActivity.IntentForResult profile = shadowOf(pending).getNextStartedActivityForResult();
        assertEquals(ChangeProfileActivity.class.getName(), profile.intent.getComponent().getClassName());
        // The test pins the request code that the profile result comes back with.
        assertEquals(906, profile.requestCode);

        // Item 12 asks for confirmation. After the positive button, the intent it starts goes
        // through browser() and must land on the tutorial with the I00010 toast.
        tapMenu(pending, 12);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(open(browser(started(), null)) instanceof TutorialActivity);
        assertEquals(app().getString(R.string.I00010), ShadowToast.getTextOfLatestToast());
    }

    /** A server that answers every call with this status and body, after the latch opens. */
    private static HttpServer fakeServer(int status, String body, CountDownLatch answer) throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back from getAddress for
        // the property.
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The handler blocks on the latch before writing, so a test can hold the reply open, while
        // a latch already at zero answers at once. An interrupt restores the flag and the reply is
        // still sent.
        fake.createContext("/", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            // The declared length is the UTF-8 byte count, not the character count, so multibyte
            // message text is sent whole.
            exchange.sendResponseHeaders(status, data.length);
            exchange.getResponseBody().write(data);
            exchange.close();
        });
        fake.start();
        // Nothing here clears this property, so it stays set after the server stops and each test
        // that needs a server sets it again.
        System.setProperty("expenses.server", "http://127.0.0.1:" + fake.getAddress().getPort());
        return fake;
    }

    @Test
    public void progressDialogShowsWhileARequestRuns() throws Exception {
        signIn("sato");
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer fake = fakeServer(200, "{\"status\":\"success\",\"data\":{}}", answer);
        try {
            SettingActivity settings = open(SettingActivity.class, new Intent());
            // The dialog fragment tagged VIS_EXPENSES must appear while the server holds the
            // settings request and disappear once the latch releases the reply.
            waitUntil(() -> settings.getSupportFragmentManager().findFragmentByTag("VIS_EXPENSES") != null);
            answer.countDown();
            waitUntil(() -> settings.getSupportFragmentManager().findFragmentByTag("VIS_EXPENSES") == null);
        } finally {
            // Stopping in finally frees the port even when a wait times out or fails.
            fake.stop(0);
        }
    }

    @Test
    public void failedRequestsShowTheirError() throws Exception {
        signIn("sato");
        int closedPort;
        // Binding port 0 and closing it at once yields a loopback port that nothing listens on, so
        // the app's connect is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("expenses.server", "http://127.0.0.1:" + closedPort);
        open(SettingActivity.class, new Intent());
        waitUntil(() -> app().getString(R.string.E001).equals(ShadowToast.getTextOfLatestToast()));

        // A latch created at zero lets every fake below answer without waiting.
        CountDownLatch now = new CountDownLatch(0);
        HttpServer fake = fakeServer(503, "{\"status\":\"error\",\"message\":\"メンテナンス中です\"}", now);
        open(SettingActivity.class, new Intent());
        // The toast is built from the HTTP reason phrase, the L1001 label and the status code, not
        // from the body's message.
        waitUntil(() -> ("Service Unavailable(" + app().getString(R.string.L1001) + ":503)").equals(ShadowToast.getTextOfLatestToast()));
        fake.stop(0);

        // A 200 reply whose body is not JSON gives E120 rather than a status-based message.
        fake = fakeServer(200, "<html>maintenance</html>", now);
        open(SettingActivity.class, new Intent());
        waitUntil(() -> app().getString(R.string.E120).equals(ShadowToast.getTextOfLatestToast()));
        fake.stop(0);

        fake = fakeServer(200, "{\"status\":\"error\",\"message\":\"締め済みの経費は削除できません\"}", now);
        // The delete is called straight through the use case with no screen, and the error message
        // in its 200 body reaches the toast unchanged.
        new ExpenseUseCase().deleteExpense(new PostExpenseDeleteRequestDto());
        waitUntil(() -> "締め済みの経費は削除できません".equals(ShadowToast.getTextOfLatestToast()));
        fake.stop(0);
    }
}
