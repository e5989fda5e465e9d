/*
 * Plain stand-in for the legacy API (com.microsoft.windowsazure.messaging) of the Azure
 * Notification Hubs Android SDK, which is not published as a Maven artifact on Maven Central. Only
 * what the app calls.
 */
package com.microsoft.windowsazure.messaging;

/**
 * A registration of a device token with the hub.
 */
public class Registration {

    private final String mRegistrationId;

    Registration(String registrationId) {
        mRegistrationId = registrationId;
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }
}
