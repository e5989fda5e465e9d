/*
 * Plain stand-in for the legacy API (com.microsoft.windowsazure.messaging) of the Azure
 * Notification Hubs Android SDK, which is not published as a Maven artifact on Maven Central. Only
 * what the app calls. It talks to no hub: register() answers a registration whose id is derived
 * from the device token, and unregister() forgets it.
 */
package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class NotificationHub {

    private Registration mRegistration;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
    }

    public Registration register(String pnsHandle, String... tags) throws Exception {
        mRegistration = new Registration(UUID.nameUUIDFromBytes(pnsHandle.getBytes(StandardCharsets.UTF_8)).toString());
        return mRegistration;
    }

    public void unregister() throws Exception {
        mRegistration = null;
    }
}
