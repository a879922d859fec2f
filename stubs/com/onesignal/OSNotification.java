/*
 * Stand-in for OneSignal's notification (com.onesignal), which no registry serves.
 */
package com.onesignal;

public class OSNotification
{
    public OSNotificationPayload payload = new OSNotificationPayload();
}
