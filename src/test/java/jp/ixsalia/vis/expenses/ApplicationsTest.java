/*
 * Drives the application screens in Robolectric. Each test signs in, builds the home or detail
 * activity from an intent, then taps rows, filter popups, swipe buttons, dialogs and footer
 * buttons. It checks the adapters' data, and then the server's JSON read through ApiClient.
 * Screens hand over through started intents, which open and next take from the application
 * shadow's queue and build, so each call must follow the tap that started its screen. The static
 * helpers here build activities, find fragments, rows and dialog buttons, and read JSON. signIn,
 * waitUntil, waitForRequests and alert are inherited.
 */
package jp.ixsalia.vis.expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import jp.ixsalia.vis.expenses.dtos.GetApplicationListResponseDto;
import jp.ixsalia.vis.expenses.networks.ApiClient;
import jp.ixsalia.vis.expenses.views.activities.ApplicationAddActivity;
import jp.ixsalia.vis.expenses.views.activities.ApplicationSelectActivity;
import jp.ixsalia.vis.expenses.views.activities.ApprovalRouteActivity;
import jp.ixsalia.vis.expenses.views.activities.CheckLoginActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;
import jp.ixsalia.vis.expenses.views.activities.SplashActivity;
import jp.ixsalia.vis.expenses.views.adapters.ApplicationListAdapter;
import jp.ixsalia.vis.expenses.views.fragments.ApplicationListFragment;
import jp.ixsalia.vis.expenses.views.fragments.SelfListFragment;

/**
 * The application (claim) jobs that start from the lists, through the app's own classes, against
 * the replacement server (seed: sato has the draft 3, the applied 1 with expenses 25 and 26, and
 * the approved preliminary 2; expense 23 is personal). The form jobs are in ApplicationsFormTest.
 */
public class ApplicationsTest extends AppTest {

    /** Home page 3: the first page of drafts and the next on scroll, a filter, a search with an empty list. */
    @Test
    public void applicationList() throws Exception {
        // Twenty more drafts are saved straight through the API so the list spans two pages. The
        // first page then holds the newest twenty, starting with 出張 20. The seeded draft 3 (5月
        // 備品購入) falls to a 21st row that only the next page brings.
        signIn("sato");
        for (int i = 1; i <= 20; i++) {
            JsonObject draft = new JsonObject();
            draft.addProperty("managementFormId", 5);
            draft.addProperty("title", "出張 " + i);
            new ApiClient().postWithToken("https://expense.example//api/v5/application/save", draft);
        }
        ExpensesListActivity home = home(3);
        ApplicationListFragment list = fragment(home, ApplicationListFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.rcvListData);
        ApplicationListAdapter adapter = (ApplicationListAdapter) rows.getAdapter();
        // The list must first hold its full first page; waitForRequests then lets the first load
        // settle, so the 21st row can only come from the scroll below.
        waitUntil(() -> adapter.getListData().size() == 20);
        waitForRequests();
        assertEquals("出張 20", adapter.getListData().get(0).title);

        rows.scrollToPosition(19);
        waitUntil(() -> adapter.getListData().size() == 21);
        assertEquals("5月 備品購入", adapter.getListData().get(20).title);

        // Tapping the left item of the header card tagged xxx3 opens the filter popup, read from
        // the application shadow's latest popup window. Entry view_item_search_type_4 narrows the
        // list to applied items: only the seeded application 1, which offers Withdraw and
        // TakeBack.
        home.mViewPager.findViewWithTag("xxx3").findViewById(R.id.expenses_card_item_left).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.view_item_search_type_4).performClick();
        waitUntil(() -> adapter.getListData().size() == 1);
        GetApplicationListResponseDto.ApplicationItem applied = adapter.getListData().get(0);
        assertEquals("4月 客先訪問交通費", applied.title);
        assertEquals(Arrays.asList("Withdraw", "TakeBack"), applied.availableAction);

        // The search button opens the search field. The query is sent with the IME search action,
        // as the keyboard's search key does. A word with no match empties the adapter and shows
        // tv_no_item.
        home.findViewById(R.id.btnApplicationsearch).performClick();
        EditText search = home.findViewById(R.id.edtSearch);
        search.setText("該当なし");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> adapter.getListData().isEmpty());
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.tv_no_item).getVisibility());
    }

    /** The approved preliminary application offered on the form choice → its subsequent form. */
    @Test
    public void subsequentFromPreliminary() throws Exception {
        signIn("sato");
        ApplicationListFragment list = fragment(home(3), ApplicationListFragment.class);
        // The fragment loads its forms on its own. The add button is pressed only once getForms
        // returns them, so the choice screen has forms to offer.
        waitUntil(() -> list.getForms() != null);
        list.getView().findViewById(R.id.receipt_list_addbutton).performClick();

        // The add button starts ApplicationSelectActivity, which open builds from the started
        // intent. Its preliminary container lists one row, the approved preliminary application 2.
        ApplicationSelectActivity select = open(ApplicationSelectActivity.class);
        ViewGroup preliminaries = select.findViewById(R.id.applicationPreContainer);
        waitUntil(() -> preliminaries.getChildCount() == 1);
        assertEquals("展示会出展費用の事前承認", preliminaries.getChildAt(0).<TextView>findViewById(R.id.tv_title).getText().toString());
        preliminaries.getChildAt(0).performClick();

        // Choosing the preliminary starts the form prefilled from it: its number A000002 and its
        // title appear as rows.
        ApplicationAddActivity add = open(ApplicationAddActivity.class);
        waitUntil(() -> add.<ViewGroup>findViewById(R.id.appDetailItemContainer).getChildCount() > 0);
        assertEquals("A000002", value(add, "事前申請書No").getText().toString());
        assertEquals("展示会出展費用の事前承認", value(add, "件名").getText().toString());
        // Saving finishes the form. The preliminary's own record then carries a positive
        // subsequentId, which ties it to the new application.
        click(add.findViewById(R.id.request_footer_button_save));
        waitUntil(add::isFinishing);
        assertTrue(get("https://expense.example//api/v5/application/2?proxyUserCode=").get("subsequentId").getAsInt() > 0);
    }

    /** From list rows: quick-submit the draft on a route, take an applied one back, delete checked drafts. */
    @Test
    public void listRowActions() throws Exception {
        signIn("sato");
        ExpensesListActivity home = home(3);
        ApplicationListFragment list = fragment(home, ApplicationListFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.rcvListData);
        ApplicationListAdapter adapter = (ApplicationListAdapter) rows.getAdapter();
        // The row must be laid out, not only present in the adapter, before getChildAt(0) can
        // reach its swipe button.
        waitUntil(() -> adapter.getListData().size() == 1 && rows.getChildCount() == 1);
        // The row's apply button shows a confirmation alert. Confirming applies draft 3, which
        // leaves the draft list and reads applied on the server.
        rows.getChildAt(0).findViewById(R.id.flick_button_application).performClick();
        waitUntil(() -> alert() != null && alert().isShowing());
        alert().findViewById(R.id.positive_button).performClick();
        waitUntil(() -> adapter.getListData().isEmpty());
        assertEquals("applied", get("https://expense.example//api/v5/application/3?proxyUserCode=").get("applicationStatus").getAsString());

        // The applied filter now lists two rows: draft 3, applied just now and listed first, and
        // the seeded application 1 at row 1.
        home.mViewPager.findViewWithTag("xxx3").findViewById(R.id.expenses_card_item_left).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.view_item_search_type_4).performClick();
        waitUntil(() -> adapter.getListData().size() == 2 && rows.getChildCount() == 2);
        assertEquals("5月 備品購入", adapter.getListData().get(0).title);
        // Taking row 1 back removes application 1 from the applied list; its status becomes
        // takeback.
        rows.getChildAt(1).findViewById(R.id.flick_button_application_takeback).performClick();
        waitUntil(() -> adapter.getListData().size() == 1);
        assertEquals("takeback", get("https://expense.example//api/v5/application/1?proxyUserCode=").get("applicationStatus").getAsString());

        // Filter entry view_item_search_type_9 is expected to list only application 1. The wait
        // also checks its id, so rows left from the previous filter are not mistaken for it.
        home.mViewPager.findViewWithTag("xxx3").findViewById(R.id.expenses_card_item_left).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.view_item_search_type_9).performClick();
        waitUntil(() -> adapter.getListData().size() == 1 && adapter.getListData().get(0).id == 1 && rows.getChildCount() == 1);
        // Checking its box, pressing delete and confirming the dialog removes application 1. A
        // later GET of it answers 404.
        rows.getChildAt(0).<CheckBox>findViewById(R.id.list_item_checkbox).performClick();
        home.findViewById(R.id.btn_delete).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> adapter.getListData().isEmpty());
        assertEquals(404, new ApiClient().getWithToken("https://expense.example//api/v5/application/1", new HashMap<>()).code);
    }

    /** Open an applied application from its row; withdraw it with the footer button. */
    @Test
    public void openAndWithdraw() throws Exception {
        signIn("sato");
        ExpensesListActivity home = home(3);
        ApplicationListFragment list = fragment(home, ApplicationListFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.rcvListData);
        // The draft row must be laid out before the filter is applied, so that the single row
        // counted afterwards is the applied one.
        waitUntil(() -> rows.getChildCount() == 1);
        home.mViewPager.findViewWithTag("xxx3").findViewById(R.id.expenses_card_item_left).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.view_item_search_type_4).performClick();
        waitUntil(() -> ((ApplicationListAdapter) rows.getAdapter()).getListData().get(0).id == 1 && rows.getChildCount() == 1);
        // Tapping the row opens the application form in its detail mode, which open builds from
        // the started intent.
        rows.getChildAt(0).findViewById(R.id.application_list_item).performClick();
        ApplicationAddActivity detail = open(ApplicationAddActivity.class);
        waitUntil(() -> detail.<ViewGroup>findViewById(R.id.appDetailItemContainer).getChildCount() > 0);
        assertEquals("客先訪問", value(detail, "目的").getText().toString());
        // On an applied application the field can't be edited. The check accepts either the value
        // view or its whole row being disabled.
        assertTrue(!value(detail, "目的").isEnabled() || !row(detail, "目的").isEnabled());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.request_footer_button_cancel).getVisibility());
        // The cancel footer button withdraws the application and finishes the screen; the server
        // then reports withdraw.
        click(detail.findViewById(R.id.request_footer_button_cancel));
        waitUntil(detail::isFinishing);
        assertEquals("withdraw", get("https://expense.example//api/v5/application/1?proxyUserCode=").get("applicationStatus").getAsString());
    }

    /** The route row of an applied application opens its route: status rows and steps. */
    @Test
    public void approvalRouteOfApplication() throws Exception {
        signIn("sato");
        ApplicationAddActivity detail = openSaved(1);
        ViewGroup items = detail.findViewById(R.id.appDetailItemContainer);
        // The route row is the last child of the item container.
        View route = items.getChildAt(items.getChildCount() - 1);
        assertEquals("課長・部長承認", route.<TextView>findViewById(R.id.app_item_value_route).getText().toString());
        route.performClick();
        ApprovalRouteActivity routes = open(ApprovalRouteActivity.class);
        ViewGroup units = routes.findViewById(R.id.listLayoutView);
        // Three route units: the applicant at 0, which holds the note, then one unit for each of
        // the two steps. Unit 1, the first step, is waiting.
        waitUntil(() -> units.getChildCount() == 3);
        assertEquals("1:鈴木 花子", units.getChildAt(1).<TextView>findViewById(R.id.approval_route_name).getText().toString());
        assertEquals("承認待ち", units.getChildAt(1).<TextView>findViewById(R.id.app_status).getText().toString());
        assertEquals("よろしくお願いします。", units.getChildAt(0).<TextView>findViewById(R.id.app_note).getText().toString());
        ExpandableListView steps = routes.findViewById(R.id.step_expandable_listview);
        // The expandable list has one group for each step; the second group has one child.
        assertEquals(2, steps.getExpandableListAdapter().getGroupCount());
        assertEquals(1, steps.getExpandableListAdapter().getChildrenCount(1));
    }

    /** Home page 0 lists the personal items; check one and delete it. */
    @Test
    public void personalListDelete() throws Exception {
        signIn("sato");
        ExpensesListActivity home = home(0);
        SelfListFragment self = fragment(home, SelfListFragment.class);
        RecyclerView rows = self.getView().findViewById(R.id.rcvListData);
        // Page 0 lists only the seeded personal expense 23; deleting it empties both the adapter
        // and the server's personal search.
        waitUntil(() -> rows.getChildCount() == 1);
        assertEquals("ドラッグストア ミドリ", rows.getChildAt(0).<TextView>findViewById(R.id.list_item_content).getText().toString());
        rows.getChildAt(0).findViewById(R.id.list_item_checkbox).performClick();
        home.findViewById(R.id.btn_delete).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals(0, get("https://service.example//api/v5/expense/get?searchType=personal").getAsJsonArray("data").size());
    }

    /** A workflow link (/Application/Workflow?q=key) opens the application it names, with its actions and route. */
    @Test
    public void openFromWorkflowLink() throws Exception {
        signIn("sato");
        // The link's q parameter carries the Base64 of the key, with NO_WRAP so no line break ends
        // up in the URL.
        String key = Base64.encodeToString("wf-app-1".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // SplashActivity takes the deep link. Idling the main looper for a second lets its pending
        // work run and start CheckLoginActivity, which next() hands over and which in turn starts
        // the application form.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(SplashActivity.PACKAGE + "mail/Application/Workflow?q=" + key));
        Robolectric.buildActivity(SplashActivity.class, link).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Robolectric.buildActivity(CheckLoginActivity.class, next()).setup();
        ApplicationAddActivity add = open(ApplicationAddActivity.class);
        waitUntil(() -> add.<ViewGroup>findViewById(R.id.appDetailItemContainer).getChildCount() > 0);
        assertEquals("客先訪問", value(add, "目的").getText().toString());
        // The take-back footer button shows, since this application is applied. Its last item row
        // opens the route screen with its three units.
        assertEquals(View.VISIBLE, add.findViewById(R.id.request_footer_button_takeback).getVisibility());
        ViewGroup items = add.findViewById(R.id.appDetailItemContainer);
        items.getChildAt(items.getChildCount() - 1).performClick();
        ViewGroup units = open(ApprovalRouteActivity.class).findViewById(R.id.listLayoutView);
        waitUntil(() -> units.getChildCount() == 3);
    }

    // ---- helpers (also used by ApplicationsFormTest) ---------------------------------

    static ApplicationAddActivity openNew(int managementFormId, String title) {
        // Mode 0 with applicationId 0 opens a new form. The management form id goes in as both
        // applicationFormId and managementFormId, with an empty proxy user code. The method
        // returns only once the form has built its item rows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationAddActivity.class)
                .putExtra("mode", 0).putExtra("applicationId", 0)
                .putExtra("applicationFormId", managementFormId).putExtra("managementFormId", managementFormId)
                .putExtra("title", title).putExtra("proxyUserCode", "");
        ApplicationAddActivity add = Robolectric.buildActivity(ApplicationAddActivity.class, intent).setup().get();
        waitUntil(() -> add.<ViewGroup>findViewById(R.id.appDetailItemContainer).getChildCount() > 0);
        return add;
    }

    /**
     * Opens a saved application as the lists do, with mode 1 and its id. It returns once the item
     * rows are built, so callers can look rows up at once.
     */
    static ApplicationAddActivity openSaved(int id) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ApplicationAddActivity.class)
                .putExtra("mode", 1).putExtra("applicationId", id);
        ApplicationAddActivity edit = Robolectric.buildActivity(ApplicationAddActivity.class, open).setup().get();
        waitUntil(() -> edit.<ViewGroup>findViewById(R.id.appDetailItemContainer).getChildCount() > 0);
        return edit;
    }

    /**
     * The index extra chooses the pager page shown on start: these tests use 3 for applications
     * and 0 for personal items.
     */
    static ExpensesListActivity home(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpensesListActivity.class).putExtra("index", page);
        return Robolectric.buildActivity(ExpensesListActivity.class, intent).setup().get();
    }

    /**
     * Returns the first attached fragment of the type. It fails the test if none is attached, so
     * call it only after setup.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Starts the activity the app last started, with its intent. */
    static <T extends Activity> T open(Class<T> type) {
        // Each call takes one started intent off the queue. If another activity was started first,
        // the class check fails rather than building the wrong screen.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The intent of the activity the app started last (waits for it). */
    static Intent next() {
        // Like open, but returns the intent itself, for a screen that must be built in a different
        // way.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The row of the form whose label reads label (first match, fixed area first). */
    static View row(Activity a, String label) {
        // Looks through the fixed area before the item area, row by row, and returns the first row
        // whose app_item_label matches exactly. Rows without a label view are skipped.
        for (int id : new int[]{R.id.appDetailFixedItemContainer, R.id.appDetailItemContainer}) {
            ViewGroup container = a.findViewById(id);
            for (int i = 0; i < container.getChildCount(); i++) {
                TextView l = container.getChildAt(i).findViewById(R.id.app_item_label);
                if (l != null && label.equals(l.getText().toString())) {
                    return container.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * The value view of the labelled row; it is null if that row has no app_item_value view.
     */
    static TextView value(Activity a, String label) {
        return row(a, label).findViewById(R.id.app_item_value);
    }

    /** A GET of the app's API as the signed-in user, as JSON. */
    static JsonObject get(String url) {
        // The body must parse as a JSON object. An endpoint that answers with an array, or with a
        // body that isn't JSON, fails here.
        return JsonParser.parseString(new ApiClient().getWithToken(url, new HashMap<>()).json).getAsJsonObject();
    }

    /**
     * Used for footer buttons that ignore a second click made too soon.
     */
    static void click(View v) throws InterruptedException {
        Thread.sleep(1001); // CmnUtil.isSingleShotEvent drops a click within a second of the last
        v.performClick();
    }

    /** The button of the dialog shown last (androidx or platform AlertDialog). */
    static Button dialogButton(int which) {
        // alert() may return either kind of AlertDialog, and each has its own getButton, so the
        // cast follows the runtime class. Any other dialog type throws ClassCastException.
        Dialog d = alert();
        return d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
    }

    /** The date, then the time, of a date-time row, through its pickers. */
    static void pickDateTime(View row, int year, int month, int day, int hour, int minute) {
        // The row's tap shows the date picker first. month goes to updateDate as it is, so it
        // follows DatePicker's 0-based months: 3 means April.
        row.performClick();
        DatePickerDialog date = (DatePickerDialog) alert();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date brings up the time picker. It is awaited, not assumed, before the
        // cast.
        waitUntil(() -> alert() instanceof TimePickerDialog && alert().isShowing());
        TimePickerDialog time = (TimePickerDialog) alert();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait makes sure the time dialog has closed, so the caller reads the row only after
        // the picked value is set.
        waitUntil(() -> !time.isShowing());
    }
}
