/*
 * Stand-in for OneSignal's notification content (com.onesignal), which no registry serves.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload
{
    public String notificationID;
    public String title;
    public String body;
    public JSONObject additionalData;
    public String smallIcon;
    public String largeIcon;
    public String bigPicture;
    public String smallIconAccentColor;
    public String launchURL;
    public String sound;
    public String ledColor;
    public int lockScreenVisibility = 1;
    public String groupKey;
    public String groupMessage;
    public String fromProjectNumber;
    public String rawPayload;
}
