/*
 * Plain stand-in for the Azure Notification Hubs Android SDK (notification-hubs-android-sdk-fcm),
 * which is not published as a Maven artifact on Maven Central. Only what the app calls. It talks to
 * no hub: it keeps the application given to start() and the listener, and deliver() hands a message
 * to that listener the way the real hub does when a push arrives.
 */
package com.microsoft.windowsazure.messaging.notificationhubs;

import android.app.Application;

import com.google.firebase.messaging.RemoteMessage;

public class NotificationHub {

    private static Application sApplication;
    private static NotificationListener sListener;

    public static void start(Application application, String hubName, String connectionString) {
        sApplication = application;
    }

    public static void setListener(NotificationListener listener) {
        sListener = listener;
    }

    /**
     * Delivers a received push message to the listener, if one is set.
     */
    public static void deliver(RemoteMessage message) {
        if (sListener != null) {
            sListener.onPushNotificationReceived(sApplication, message);
        }
    }
}
