/*
 * Covers push notifications under Robolectric. One test checks that opening the home screen starts
 * RegistrationIntentService, then runs that service by hand and waits until the fake server holds
 * the device token for the signed-in user. The other delivers a push through NotificationHub and
 * checks three things: the posted notification, the stored approval count, and that screens opened
 * afterwards show a marked menu icon and a visible mark on one menu item. Opening the
 * notification's target clears the count, and the marks go away.
 */
package jp.ixsalia.vis.expenses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.RemoteMessage;
import com.microsoft.windowsazure.messaging.notificationhubs.NotificationHub;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import jp.ixsalia.vis.expenses.dtos.GetUserInfoResponseDto;
import jp.ixsalia.vis.expenses.notification.RegistrationIntentService;
import jp.ixsalia.vis.expenses.views.activities.ApprovalListActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;

/**
 * Push notifications: the device's registration, and a push arriving.
 */
public class PushTest extends ScreenTest {

    @Test
    public void homeScreenRegistersTheDeviceForPushes() throws Exception {
        GetUserInfoResponseDto user = signIn("sato");
        ExpensesListActivity home = open(ExpensesListActivity.class, new Intent());

        // Robolectric records started services without running them, so the intent is checked and
        // the service is built and started by hand.
        Intent service = shadowOf(home).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, service).create().startCommand(0, 1);
        // The token is looked up under the id that signIn returned.
        waitUntil(() -> server.deviceTokens(user.id).contains(DeviceShadows.FCM_TOKEN));
    }

    private static int menuIcon(ExpensesListActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // This is the resource id the navigation drawable was created from, which lets icons be
        // compared by id.
        return shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId();
    }

    @Test
    public void pushShowsItsNotificationAndMarksTheMenu() throws Exception {
        signIn("suzuki");
        ExpensesListActivity home = open(ExpensesListActivity.class, new Intent());
        // Before any push, the menu shows the plain icon.
        assertEquals(R.drawable.navigation_icon, menuIcon(home));

        // The message text appears in the notification without its leading digits.
        NotificationHub.deliver(new RemoteMessage.Builder("device").addData("message", "004承認依頼が届いています").build());
        List<Notification> shown = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("承認依頼が届いています", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The approval count stored in preferences rises to one.
        assertEquals(1, app().getSharedPreferences("notificationCounts", 0).getInt("approvalListNotificationCounts", 0));

        // A screen opened now marks the menu and the approval list's item.
        tapMenu(home, 100);
        ExpensesListActivity expenses = (ExpensesListActivity) open(started());
        // A screen opened after the push reads the count and shows the marked icon and the mark on
        // menu item 102.
        assertEquals(R.drawable.navigation_icon_with_mark, menuIcon(expenses));
        assertEquals(View.VISIBLE, menuItem(expenses, 102).findViewById(R.id.menu_list_item_notification).getVisibility());

        // Tapping the notification opens the approval list, which clears its count.
        Intent target = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(ApprovalListActivity.class.getName(), target.getComponent().getClassName());
        ExpensesListActivity approvals = (ExpensesListActivity) open(target);
        assertEquals(app().getString(R.string.L00050), text(approvals, R.id.title));
        // Opening the approval list clears the count, so its menu icon is plain and the item's
        // mark is gone.
        assertEquals(R.drawable.navigation_icon, menuIcon(approvals));
        assertEquals(View.GONE, menuItem(approvals, 102).findViewById(R.id.menu_list_item_notification).getVisibility());
    }
}
