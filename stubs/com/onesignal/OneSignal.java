/*
 * Stand-in for the OneSignal push SDK (com.onesignal), which no registry serves. It keeps the
 * handlers and the tags it is given. There is no push server here, so the device never registers:
 * it has no user id or push token and is not subscribed, and a posted notification fails. A
 * notification's arrival or its opening, which the server and the system would bring, is handed to
 * the handlers by receive and open.
 */
package com.onesignal;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignal
{
    private static final String TAG = "OneSignal";

    public enum LOG_LEVEL
    {
        NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
    }

    public enum OSInFocusDisplayOption
    {
        None, InAppAlert, Notification
    }

    public interface NotificationReceivedHandler
    {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler
    {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface PostNotificationResponseHandler
    {
        void onSuccess(JSONObject response);

        void onFailure(JSONObject response);
    }

    private static NotificationReceivedHandler sReceivedHandler;
    private static NotificationOpenedHandler sOpenedHandler;
    private static final Map<String, String> sTags = new HashMap<String, String>();

    public static class Builder
    {
        private final Context mContext;
        private NotificationReceivedHandler mReceivedHandler;
        private NotificationOpenedHandler mOpenedHandler;
        private OSInFocusDisplayOption mDisplayOption = OSInFocusDisplayOption.InAppAlert;
        private boolean mUnsubscribeWhenDisabled;

        Builder(Context context)
        {
            mContext = context;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler)
        {
            mReceivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler)
        {
            mOpenedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption)
        {
            mDisplayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set)
        {
            mUnsubscribeWhenDisabled = set;
            return this;
        }

        public void init()
        {
            // Only keeps the handlers, while real init also registers the device with OneSignal's
            // servers and applies both settings.
            sReceivedHandler = mReceivedHandler;
            sOpenedHandler = mOpenedHandler;
            Log.i(TAG, "Started for " + mContext.getPackageName() + ", in focus " + mDisplayOption
                    + ", unsubscribe when disabled " + mUnsubscribeWhenDisabled);
        }
    }

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel)
    {
        // Only logs the levels, while real OneSignal sets what it writes to Logcat and what it
        // shows on screen.
        Log.d(TAG, "Log level " + logCatLevel + ", visual " + visualLevel);
    }

    public static Builder startInit(Context context)
    {
        return new Builder(context);
    }

    public static void sendTag(String key, String value)
    {
        // Tags stay in this in-memory map, while real OneSignal sends them to its server.
        sTags.put(key, value);
        Log.i(TAG, "Tags " + sTags);
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState()
    {
        return new OSPermissionSubscriptionState();
    }

    public static void postNotification(JSONObject notification, PostNotificationResponseHandler handler)
    {
        Log.i(TAG, "Post " + notification);
        try
        {
            // Always fails, at once and on the calling thread, while real OneSignal posts through
            // its REST API and answers later.
            handler.onFailure(new JSONObject().put("error", "No push server to send the notification to"));
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** A notification arrives while the game runs. */
    public static void receive(OSNotification notification)
    {
        if (sReceivedHandler != null) sReceivedHandler.notificationReceived(notification);
    }

    /** The player opens a notification. */
    public static void open(OSNotificationOpenResult result)
    {
        if (sOpenedHandler != null) sOpenedHandler.notificationOpened(result);
    }
}
