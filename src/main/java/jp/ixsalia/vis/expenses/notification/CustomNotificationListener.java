/*
 * Turns an incoming push message into a system notification that opens one of the list screens,
 * and bumps a per-screen counter in the "notificationCounts" preferences.
 * onPushNotificationReceived drops the message when the "VIS_EXPENSES_AUTH" preferences hold no
 * entries. Otherwise it splits a three-digit numeric prefix off the "message" payload field and
 * passes the code and the remaining text to sendNotification. sendNotification maps the code to a
 * target activity, counter key and notification id, creates the channel, and posts the
 * notification under a tag obtained from NotificationCountsUtils. The ctx field links the two
 * methods and is assigned on each message before sendNotification reads it.
 */
package jp.ixsalia.vis.expenses.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.microsoft.windowsazure.messaging.notificationhubs.NotificationListener;

import java.util.Map;

import jp.ixsalia.vis.expenses.MyApplication;
import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.utils.NotificationCountsUtils;
import jp.ixsalia.vis.expenses.views.activities.ApplicationListActivity;
import jp.ixsalia.vis.expenses.views.activities.ApprovalListActivity;
import jp.ixsalia.vis.expenses.views.activities.ApprovalPendingListActivity;
import jp.ixsalia.vis.expenses.views.activities.ApprovedListActivity;
import jp.ixsalia.vis.expenses.views.activities.DataConnectListActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;
import jp.ixsalia.vis.expenses.views.activities.ProxyApplicationListActivity;

public class CustomNotificationListener implements NotificationListener {

    public static final int NOTIFICATION_ID = 2;

    Context ctx;

    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    Notification notification;

    @Override
    public void onPushNotificationReceived(Context context, RemoteMessage message) {
        SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("VIS_EXPENSES_AUTH", Context.MODE_PRIVATE);
        Map<String, ?> allEntries = sharedPreferences.getAll();

        // When the auth preference file holds no entries at all, the message is neither shown nor
        // counted.
        if (allEntries.size() == 0) {
            return;
        }

        ctx = context;
        String messageBody = message.getData().get("message");
        // Example: "004Approved" gives the code string "004", parsed to 4, with the text
        // "Approved". A body of three characters or fewer, such as "abc", uses "000" and keeps the
        // whole body as the text. A non-numeric prefix such as "Hi!there" makes parseInt throw, so
        // the message is sent with code 0 and the unsplit body.
        String messageBodyCodeString = messageBody.length() > 3 ? messageBody.substring(0, 3) : "000";
        try {
            int messageBodyCode = Integer.parseInt(messageBodyCodeString);

            messageBody = messageBody.length() > 3 ? messageBody.substring(3) : messageBody;
            sendNotification(messageBodyCode, messageBody);
        } catch (NumberFormatException e) {
            sendNotification(0, messageBody);
        }
    }

    /**
     * Create and show a simple notification containing the received push message.
     *
     */
    private void sendNotification(int code, String message) {
        Intent intent;

        SharedPreferences preferences = ctx.getSharedPreferences("notificationCounts", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        int notificationId;
        // Codes 0 to 6 each pick a screen and use the code as the notification id. Any other code,
        // such as 12 or -1, falls back to the expenses list with id 0. Codes 3 and 6 open their
        // screens without touching a counter.
        switch (code) {
            case 0:
                intent = new Intent(ctx, ExpensesListActivity.class);
                // Each counted case reads the stored value, defaulting to 0, and writes it back
                // plus one with apply, which saves asynchronously.
                int expensesCounts = preferences.getInt("expensesListNotificationCounts", 0);
                editor = preferences.edit();
                editor.putInt("expensesListNotificationCounts", expensesCounts + 1);
                editor.apply();
                notificationId = 0;
                break;
            case 1:
                intent = new Intent(ctx, DataConnectListActivity.class);
                int dataConnectCounts = preferences.getInt("dataConnectListNotificationCounts", 0);
                editor = preferences.edit();
                editor.putInt("dataConnectListNotificationCounts", dataConnectCounts + 1);
                editor.apply();
                notificationId = 1;
                break;
            case 2:
                intent = new Intent(ctx, ApplicationListActivity.class);
                int applicationCounts = preferences.getInt("applicationListNotificationCounts", 0);
                editor = preferences.edit();
                editor.putInt("applicationListNotificationCounts", applicationCounts + 1);
                editor.apply();
                notificationId = 2;
                break;
            case 3:
                intent = new Intent(ctx, ProxyApplicationListActivity.class);
                notificationId = 3;
                break;
            case 4:
                intent = new Intent(ctx, ApprovalListActivity.class);
                int approvalCounts = preferences.getInt("approvalListNotificationCounts", 0);
                editor = preferences.edit();
                editor.putInt("approvalListNotificationCounts", approvalCounts + 1);
                editor.apply();
                notificationId = 4;
                break;
            case 5:
                intent = new Intent(ctx, ApprovalPendingListActivity.class);
                int approvalPendingCounts = preferences.getInt("approvalPendingListNotificationCounts", 0);
                editor = preferences.edit();
                editor.putInt("approvalPendingListNotificationCounts", approvalPendingCounts + 1);
                editor.apply();
                notificationId = 5;
                break;
            case 6:
                intent = new Intent(ctx, ApprovedListActivity.class);
                notificationId = 6;
                break;
            default:
                intent = new Intent(ctx, ExpensesListActivity.class);
                notificationId = 0;
                break;
        }

        // CLEAR_TOP brings an existing instance of the target activity to the front and finishes
        // the activities above it, instead of stacking a duplicate.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mNotificationManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_IMMUTABLE stops the launch intent from being altered by whoever fires the
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String channelId  = "channelId";
        //メッセージを使って通知発行
        NotificationChannel channel;
        channel = new NotificationChannel(channelId, "プッシュ通知", NotificationManager.IMPORTANCE_DEFAULT);

        // 通知チャンネルの説明
        channel.setDescription("お知らせがあったことを通知します。");
        channel.setName("プッシュ通知");
        // Creating a channel whose id already exists does not add a second channel; it updates the
        // name and description, so repeating this for every message leaves one channel.
        mNotificationManager.createNotificationChannel(channel);
        Notification notification = new Notification.Builder(ctx, channelId)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("経費精算")
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();

        // The tag and the id together identify the notification. A repeated tag and id pair
        // replaces the earlier notification, while the same id under a different tag appears
        // separately.
        String stringRequestTag = NotificationCountsUtils.putStringSetForPushNotificationTag(ctx, String.valueOf(notificationId));
        mNotificationManager.notify(stringRequestTag, notificationId, notification);
    }
}
