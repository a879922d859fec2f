/*
 * Stand-in for OneSignal's permission and subscription state (com.onesignal), which no registry
 * serves.
 */
package com.onesignal;

public class OSPermissionSubscriptionState
{
    private final OSSubscriptionState mSubscriptionStatus = new OSSubscriptionState();

    public OSSubscriptionState getSubscriptionStatus()
    {
        return mSubscriptionStatus;
    }
}
