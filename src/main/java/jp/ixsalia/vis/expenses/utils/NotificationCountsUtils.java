/*
 * Keeps push-notification state in two SharedPreferences files: one holds the unread count for
 * each list, the other holds sets of random tags under string keys. isUncheckedPushNotifications
 * reads the counts, and clearAllPushNotifications cancels every shown notification and empties the
 * counts file. putStringSetForPushNotificationTag creates a UUID tag and adds it to the set stored
 * under a key. clearPushNotifications cancels each (tag, id) pair stored under the id's decimal
 * string and then drops that set, so it only finds tags that were stored under String.valueOf(id).
 */
package jp.ixsalia.vis.expenses.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * 通知する件数を保存するクラス
 */
public class NotificationCountsUtils {
    public static final String PREFS_NOTIFICATION_COUNTS = "notificationCounts";
    public static final String PREFS_PUSH_NOTIFICATIONS_TAG = "pushNotificationsTag";

    /**
     * Notification ids; clearPushNotifications also uses the decimal text of an id, such as "4",
     * as the tag-set key.
     */
    public static final int NOTIFICATION_ID_EXPENSES_LIST = 0;
    public static final int NOTIFICATION_ID_DATA_CONNECT_LIST = 1;
    public static final int NOTIFICATION_ID_APPLICATION_LIST = 2;
    public static final int NOTIFICATION_ID_APPROVAL_LIST = 4;
    public static final int NOTIFICATION_ID_APPROVAL_PENDING_LIST = 5;

    /**
     * Count keys in the counts file; a missing key reads as 0.
     */
    public static final String PREFS_EXPENSES_LIST_NOTIFICATION_COUNTS = "expensesListNotificationCounts";
    public static final String PREFS_APPLICATION_LIST_NOTIFICATION_COUNTS = "applicationListNotificationCounts";
    public static final String PREFS_APPROVAL_LIST_NOTIFICATION_COUNTS = "approvalListNotificationCounts";
    public static final String PREFS_APPROVAL_PENDING_LIST_NOTIFICATION_COUNTS = "approvalPendingListNotificationCounts";
    public static final String PREFS_DATA_CONNECT_LIST_NOTIFICATION_COUNTS = "dataConnectListNotificationCounts";

    /**
     * 未確認のPush通知があるかないか
     */
    public static boolean isUncheckedPushNotifications(Context context) {
        final SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NOTIFICATION_COUNTS, Context.MODE_PRIVATE);
        int expenses = prefs.getInt(PREFS_EXPENSES_LIST_NOTIFICATION_COUNTS, 0);
        int application = prefs.getInt(PREFS_APPLICATION_LIST_NOTIFICATION_COUNTS, 0);
        int approval = prefs.getInt(PREFS_APPROVAL_LIST_NOTIFICATION_COUNTS, 0);
        int approvalPending = prefs.getInt(PREFS_APPROVAL_PENDING_LIST_NOTIFICATION_COUNTS, 0);
        int dataConnect = prefs.getInt(PREFS_DATA_CONNECT_LIST_NOTIFICATION_COUNTS, 0);
        // True when any one list has a positive count; zero, negative or absent counts all mean
        // none.
        return expenses > 0 || 
                application > 0 || 
                approval > 0 || 
                approvalPending > 0 ||
                dataConnect > 0 ;
    }

    /**
     * すべてのPush通知のNotificationを消す
     */
    public static void clearAllPushNotifications(Context context) {
        final NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Cancels every notification this app has shown, whether or not it was posted with a tag.
        manager.cancelAll();
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NOTIFICATION_COUNTS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // Only the counts file is emptied; the tag sets in the tag file are left in place.
        editor.clear();
        editor.apply();
    }

    /**
     * 新しいタグを生成し、キーごとのタグ一覧として
     * SharedPreferencesに保存しておく。
     * @return 生成したタグ
     */
    public static String putStringSetForPushNotificationTag(Context context, String key) {
        // A fresh UUID makes each tag distinct, so several notifications with the same id can be
        // shown and cancelled one by one.
        final String tag = UUID.randomUUID().toString();
        final SharedPreferences prefs =
                context.getSharedPreferences(PREFS_PUSH_NOTIFICATIONS_TAG, Context.MODE_PRIVATE);
        final Set<String> stringSet;
        // The set returned by getStringSet must not be modified, so a new HashSet copy is built
        // before the tag is added.
        if (prefs.getStringSet(key, null) == null) {
            stringSet = new HashSet<>();
        }else {
            stringSet = new HashSet<>(prefs.getStringSet(key, null));
        }
        stringSet.add(tag);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, stringSet);
        editor.apply();
        return tag;
    }

    public static void clearPushNotifications(Context context, int notificationId) {
        final SharedPreferences prefs =
                context.getSharedPreferences(PREFS_PUSH_NOTIFICATIONS_TAG, Context.MODE_PRIVATE);
        final Set<String> stringSet = prefs.getStringSet(String.valueOf(notificationId), null);
        if (stringSet != null) {
            // Each stored tag is cancelled together with the id; a tag whose notification is
            // already gone is simply cancelled again.
            for (String tag : stringSet) {
                final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                notificationManagerCompat.cancel(tag,notificationId);
            }
            final SharedPreferences.Editor editor = prefs.edit();
            // Storing null removes the key, so a second call for the same id finds no set and does
            // nothing.
            editor.putStringSet(String.valueOf(notificationId), null);
            editor.apply();
        }
    }
}
