/*
 * Stand-in for OneSignal's opened notification (com.onesignal), which no registry serves.
 */
package com.onesignal;

public class OSNotificationOpenResult
{
    public OSNotification notification = new OSNotification();
    public OSNotificationAction action = new OSNotificationAction();
}
