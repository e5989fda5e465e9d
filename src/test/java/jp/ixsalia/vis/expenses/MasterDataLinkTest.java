package jp.ixsalia.vis.expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import jp.ixsalia.vis.expenses.dtos.ConditionDto;
import jp.ixsalia.vis.expenses.networks.ApiClient;
import jp.ixsalia.vis.expenses.setting.ICItem;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.views.activities.CodeSearchActivity;
import jp.ixsalia.vis.expenses.views.activities.ConditionsActivity;
import jp.ixsalia.vis.expenses.views.activities.DataConnectActivity;
import jp.ixsalia.vis.expenses.views.activities.DeptSelectActivity;
import jp.ixsalia.vis.expenses.views.activities.EmployeeSelectActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpenseAddActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;
import jp.ixsalia.vis.expenses.views.activities.PullDownSelectActivity;
import jp.ixsalia.vis.expenses.views.activities.RadioSelectActivity;
import jp.ixsalia.vis.expenses.views.activities.SelectActivity;
import jp.ixsalia.vis.expenses.views.fragments.DataConnectionFragment;

public class MasterDataLinkTest extends ScreenTest {

    /**
     * Data-link page: the user's unprocessed linked items, one opened as an expense, one
     * registered as a personal expense, the others deleted after the question.
     */
    @Test
    public void dataLinkPage() throws Exception {
        signIn("sato");
        tapMenu(open(ExpensesListActivity.class, new Intent()), 150);
        ExpensesListActivity home = (ExpensesListActivity) open(started());
        DataConnectionFragment page = dataLinkPage(home);
        RecyclerView rows = page.getView().findViewById(R.id.rcvListData);
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("京急 品川→羽田空港第３ターミナル", ((TextView) row(rows, 0).findViewById(R.id.list_item_content)).getText());

        row(rows, 1).findViewById(R.id.flick_button_expense).performClick();
        Intent add = started();
        assertEquals(ExpenseAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(1L, add.getExtras().get("linkDataId"));
        assertEquals(DataConnectionFragment.DATACONNECT, add.getStringExtra("from"));

        row(rows, 0).findViewById(R.id.flick_button_personal).performClick();
        waitUntil(() -> "経費を登録しました。".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);

        ((CheckBox) row(rows, 0).findViewById(R.id.list_item_checkbox)).setChecked(true);
        home.findViewById(R.id.btn_delete).performClick();
        waitUntil(() -> dialogMessage() != null);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> rows.getAdapter().getItemCount() == 0
                && page.getView().findViewById(R.id.tv_no_item).getVisibility() == View.VISIBLE);
    }

    private static DataConnectionFragment dataLinkPage(ExpensesListActivity home) {
        for (androidx.fragment.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DataConnectionFragment) {
                return (DataConnectionFragment) fragment;
            }
        }
        throw new AssertionError("no data-link page");
    }

    /**
     * Data-link settings: the user's IC cards listed, one switched on and saved after the
     * question; add-IC opens the card reader's store page, or the reader once installed;
     * add-tracker opens the browser.
     */
    @Test
    public void dataLinkSettings() throws Exception {
        signIn("sato");
        tapMenu(open(ExpensesListActivity.class, new Intent()), 3);
        DataConnectActivity settings = (DataConnectActivity) open(started());
        TextView update = settings.findViewById(R.id.rightTextButton);
        waitUntil(update::isEnabled);
        ExpandableListView list = settings.findViewById(R.id.lvData);
        assertEquals("PASMO PB21 9876 5432 1098", ((TextView) list.getChildAt(3).findViewById(R.id.tvTitle)).getText());
        Switch pasmo = list.getChildAt(3).findViewById(R.id.swCheck);
        assertFalse(pasmo.isChecked());

        pasmo.performClick();
        update.performClick();
        waitUntil(() -> dialogMessage() != null);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "データ連携設定を更新しました。".equals(ShadowToast.getTextOfLatestToast()));
        ICItem[] stored = ApiClient.toList(new ApiClient().getWithToken("https://service.example//api/Home/DataLinkageSettings/Get", null).json);
        assertTrue(stored[0].getCooperationFlg());
        assertTrue(stored[1].getCooperationFlg());

        list.getChildAt(1).findViewById(R.id.tvAddIC).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=jp.co.mjs.iccardreader", store.getDataString());
        ComponentName reader = new ComponentName("jp.co.mjs.iccardreader", "jp.co.mjs.iccardreader.MainActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(reader);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(reader, launcher);
        list.getChildAt(1).findViewById(R.id.tvAddIC).performClick();
        assertEquals(reader, shadowOf(settings).getNextStartedActivity().getComponent());

        list.getChildAt(0).findViewById(R.id.tvAddTracker).performClick();
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://et-expense.example//Home/DataLinkageSettings/AT?token=" + AuthInfoUtil.getAccessToken(), browser.getDataString());
    }

    /**
     * The form pickers, opened as the application form opens them: a code master searched by
     * word, a department and an employee searched as typed, a pull-down and a radio choice.
     */
    @Test
    public void masterPickers() throws Exception {
        signIn("sato");
        Intent codeIntent = new Intent(app(), CodeSearchActivity.class).putExtra("title", "取引先").putExtra("viewId", 306).putExtra("searchParentId", 2);
        CodeSearchActivity codes = open(CodeSearchActivity.class, codeIntent);
        RecyclerView codeRows = codes.findViewById(R.id.rcvListData);
        waitUntil(() -> codeRows.getAdapter().getItemCount() == 3);
        EditText word = codes.findViewById(R.id.edtSearch);
        word.setText("北辰");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> codeRows.getAdapter().getItemCount() == 1);
        row(codeRows, 0).findViewById(R.id.codeSearchView).performClick();
        assertResult(codes, "resultKey", "C002", "resultString", "北辰工業株式会社");

        Intent deptIntent = new Intent(app(), DeptSelectActivity.class).putExtra("title", "担当部門").putExtra("viewId", 307);
        DeptSelectActivity depts = open(DeptSelectActivity.class, deptIntent);
        RecyclerView deptRows = depts.findViewById(R.id.select_list);
        waitUntil(() -> deptRows.getAdapter().getItemCount() == 3);
        ((EditText) depts.findViewById(R.id.edtSearch)).setText("経理");
        waitUntil(() -> deptRows.getAdapter().getItemCount() == 1);
        row(deptRows, 0).performClick();
        assertResult(depts, "resultKey", "210", "resultString", "経理課");

        Intent employeeIntent = new Intent(app(), EmployeeSelectActivity.class).putExtra("title", "同行者").putExtra("viewId", 308);
        EmployeeSelectActivity employees = open(EmployeeSelectActivity.class, employeeIntent);
        RecyclerView employeeRows = employees.findViewById(R.id.select_list);
        waitUntil(() -> employeeRows.getAdapter().getItemCount() == 5);
        ((EditText) employees.findViewById(R.id.edtSearch)).setText("鈴木");
        waitUntil(() -> employeeRows.getAdapter().getItemCount() == 1);
        row(employeeRows, 0).performClick();
        assertResult(employees, "resultKey", "2", "resultString", "鈴木 花子", "resultCode", "E1002");

        Intent pullDownIntent = new Intent(app(), PullDownSelectActivity.class).putExtra("title", "支払方法")
                .putExtra("items", new String[]{"現金", "法人カード", "口座振替"}).putExtra("viewId", 110);
        PullDownSelectActivity pullDown = open(PullDownSelectActivity.class, pullDownIntent);
        row(pullDown.findViewById(R.id.select_list), 1).performClick();
        assertResult(pullDown, "resultString", "法人カード", "viewId", 110);

        Intent radioIntent = new Intent(app(), RadioSelectActivity.class).putExtra("title", "区分")
                .putExtra("items", new String[]{"社内", "社外"}).putExtra("item", "社外").putExtra("viewId", 309);
        RadioSelectActivity radio = open(RadioSelectActivity.class, radioIntent);
        row(radio.findViewById(R.id.select_list), 0).findViewById(R.id.radio).performClick();
        radio.findViewById(R.id.rightTextButton).performClick();
        assertResult(radio, "resultString", "社内", "viewId", 309);
    }

    /**
     * Route conditions as the route search opens them: the shinkansen allowed and the green
     * surcharge picked in the generic select come back in the conditions.
     */
    @Test
    public void routeConditionsWithGenericSelect() throws Exception {
        signIn("sato");
        Intent route = new Intent(app(), ConditionsActivity.class).putExtra("conditionDto", new ConditionDto());
        ConditionsActivity conditions = open(ConditionsActivity.class, route);
        conditions.findViewById(R.id.view_condition_item_shinkansen).performClick();
        conditions.findViewById(R.id.view_condition_item_surcharge_kind).performClick();

        Intent selectIntent = shadowOf(conditions).getNextStartedActivity();
        SelectActivity select = open(SelectActivity.class, selectIntent);
        shadowOf((ListView) select.findViewById(R.id.select_list)).performItemClick(2);
        assertTrue(select.isFinishing());
        shadowOf(conditions).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals(conditions.getString(R.string.L10059), ((TextView) conditions.findViewById(R.id.condition_item_value)).getText());

        conditions.findViewById(R.id.rightTextButton).performClick();
        ConditionDto result = (ConditionDto) shadowOf(conditions).getResultIntent().getSerializableExtra("conditionDto");
        assertEquals("normal", result.shinkansen);
        assertEquals("green", result.surchargeKind);
    }

    /** The row view of a list once it is laid out. */
    private static View row(RecyclerView list, int position) {
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The picker finished with RESULT_OK and these extras (key, value, key, value). */
    private static void assertResult(android.app.Activity picker, Object... extras) {
        assertTrue(picker.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Bundle result = shadowOf(picker).getResultIntent().getExtras();
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], result.get((String) extras[i]));
        }
    }
}
