/*
 * Stand-in for OneSignal's notification action (com.onesignal), which no registry serves: how a
 * notification was opened, and the button's id when a button was pressed.
 */
package com.onesignal;

public class OSNotificationAction
{
    public enum ActionType
    {
        Opened, ActionTaken
    }

    public ActionType type = ActionType.Opened;
    public String actionID;
}
