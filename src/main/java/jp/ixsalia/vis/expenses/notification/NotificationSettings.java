/*
 * Holds the Azure Notification Hub name and listen connection string that
 * RegistrationIntentService passes to the NotificationHub constructor, plus a sender id.
 */
package jp.ixsalia.vis.expenses.notification;

public class NotificationSettings {
    public static final String HubName = "YOUR_NOTIFICATION_HUB_NAME";
    public static final String HubListenConnectionString = "Endpoint=sb://notification-namespace.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY";

    public static final String SenderId = "YOUR_SENDER_ID";

}
