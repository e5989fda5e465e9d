/*
 * Plain stand-in for the Azure Notification Hubs Android SDK (notification-hubs-android-sdk-fcm),
 * which is not published as a Maven artifact on Maven Central. Only what the app calls.
 */
package com.microsoft.windowsazure.messaging.notificationhubs;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the push messages the hub delivers.
 */
public interface NotificationListener {
    void onPushNotificationReceived(Context context, RemoteMessage message);
}
