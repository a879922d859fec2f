/*
 * Stand-in for OneSignal's notification content (com.onesignal), which no registry serves.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload
{
    public String notificationID;
    public JSONObject additionalData;
}
