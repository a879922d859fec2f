/*
 * Stand-in for OneSignal's subscription state (com.onesignal), which no registry serves. Without a
 * push server the device never registers: no user id, no push token, not subscribed.
 */
package com.onesignal;

/**
 * Fixed values, while real OneSignal reports the id, token and subscription it gets on
 * registering.
 */
public class OSSubscriptionState
{
    public String getUserId()
    {
        return null;
    }

    public String getPushToken()
    {
        return null;
    }

    public boolean getSubscribed()
    {
        return false;
    }
}
