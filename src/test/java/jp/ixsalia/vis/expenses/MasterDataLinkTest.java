/*
 * Tests the data-link page and the data-link settings through the ScreenTest base: each test signs
 * in, opens the home screen, taps a menu entry and opens the activity that tap started. Rows and
 * switches are then clicked, dialogs are answered with dialogMessage and pressDialog, and the
 * results are checked in toasts, in started intents and in what the server returns through
 * ApiClient. The settings test also registers an activity with a launcher filter in the shadow
 * package manager, so the same button first opens a store page and then launches the installed
 * reader.
 */
package jp.ixsalia.vis.expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.networks.ApiClient;
import jp.ixsalia.vis.expenses.setting.ICItem;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.views.activities.DataConnectActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpenseAddActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;
import jp.ixsalia.vis.expenses.views.fragments.DataConnectionFragment;

public class MasterDataLinkTest extends ScreenTest {

    /**
     * Data-link page: the user's unprocessed linked items, one opened as an expense, one
     * registered as a personal expense (with the item's memo), the others deleted after the
     * question.
     */
    @Test
    public void dataLinkPage() throws Exception {
        signIn("sato");
        tapMenu(open(ExpensesListActivity.class, new Intent()), 150);
        // The menu tap starts another home activity, which is opened from the started intent.
        ExpensesListActivity home = (ExpensesListActivity) open(started());
        DataConnectionFragment page = dataLinkPage(home);
        RecyclerView rows = page.getView().findViewById(R.id.rcvListData);
        // The seeded user has 2 unprocessed linked items.
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("京急 品川→羽田空港第３ターミナル", ((TextView) row(rows, 0).findViewById(R.id.list_item_content)).getText());

        row(rows, 1).findViewById(R.id.flick_button_expense).performClick();
        // The expense button only starts the form; it carries the linked item's id and the page as
        // its origin.
        Intent add = started();
        assertEquals(ExpenseAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(1L, add.getExtras().get("linkDataId"));
        assertEquals(DataConnectionFragment.DATACONNECT, add.getStringExtra("from"));

        row(rows, 0).findViewById(R.id.flick_button_personal).performClick();
        // Registering as a personal expense needs no form; the toast confirms it and the row
        // leaves the list.
        waitUntil(() -> "経費を登録しました。".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        GetExpenseListResponseDto personal = ApiClient.convertFromJson(new ApiClient().getWithToken(
                "https://service.example//api/v5/expense/get?searchType=personal&searchWord=京急", null).json, GetExpenseListResponseDto.class);
        // The personal expense carries the memo of the linked item.
        assertEquals("Suica", personal.data.get(0).memo);

        ((CheckBox) row(rows, 0).findViewById(R.id.list_item_checkbox)).setChecked(true);
        home.findViewById(R.id.btn_delete).performClick();
        waitUntil(() -> dialogMessage() != null);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // Once the last row is deleted, the page shows its empty label.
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
        // The update button becomes enabled only after the settings have loaded, so the list is
        // read after that.
        waitUntil(update::isEnabled);
        ExpandableListView list = settings.findViewById(R.id.lvData);
        // getChildAt counts the visible rows, group headers included, so child 3 is the fourth row
        // on screen.
        assertEquals("PASMO PB21 9876 5432 1098", ((TextView) list.getChildAt(3).findViewById(R.id.tvTitle)).getText());
        Switch pasmo = list.getChildAt(3).findViewById(R.id.swCheck);
        assertFalse(pasmo.isChecked());

        pasmo.performClick();
        update.performClick();
        waitUntil(() -> dialogMessage() != null);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "データ連携設定を更新しました。".equals(ShadowToast.getTextOfLatestToast()));
        // Both first cards are stored as linked, the one just switched on among them.
        ICItem[] stored = ApiClient.toList(new ApiClient().getWithToken("https://service.example//api/Home/DataLinkageSettings/Get", null).json);
        assertTrue(stored[0].getCooperationFlg());
        assertTrue(stored[1].getCooperationFlg());

        // Without the reader installed, adding a card opens its store page.
        list.getChildAt(1).findViewById(R.id.tvAddIC).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=jp.co.mjs.iccardreader", store.getDataString());
        ComponentName reader = new ComponentName("jp.co.mjs.iccardreader", "jp.co.mjs.iccardreader.MainActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(reader);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter makes the reader count as installed, so the same button now
        // starts it directly.
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(reader, launcher);
        list.getChildAt(1).findViewById(R.id.tvAddIC).performClick();
        assertEquals(reader, shadowOf(settings).getNextStartedActivity().getComponent());

        list.getChildAt(0).findViewById(R.id.tvAddTracker).performClick();
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The tracker page opens in the browser with the access token in its query.
        assertEquals("https://et-expense.example//Home/DataLinkageSettings/AT?token=" + AuthInfoUtil.getAccessToken(), browser.getDataString());
    }

    /** The row view of a list once it is laid out. */
    private static View row(RecyclerView list, int position) {
        // Waits until the list has laid out the row rather than forcing a layout.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
