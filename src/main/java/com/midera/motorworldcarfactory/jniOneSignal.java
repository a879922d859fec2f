/*
 * Wraps the OneSignal push library in static methods. init(Context) registers two handlers.
 * Received pushes are only logged. Opened pushes pass their "type" value to the native
 * notificationOpenedHandler, then bring the CarFabricBox2D activity forward with any "openURL"
 * value as an extra. The other methods tag the player, read the subscription state and post
 * notifications. The handlers use CarFabricBox2D.sCurrentActivity.
 */
package com.midera.motorworldcarfactory;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class jniOneSignal {

    private static String TAG = "jniOneSignal";

    /**
     * Runs when a push arrives; it only logs the notification ID and, when the additional data
     * holds a "customkey" string, that value, without forwarding anything.
     */
    private static OneSignal.NotificationReceivedHandler sNotificationReceivedHandler = new OneSignal.NotificationReceivedHandler() {
        @Override
        public void notificationReceived(OSNotification notification) {
            JSONObject data = notification.payload.additionalData;
            String notificationID = notification.payload.notificationID;

            Log.i(TAG, "NotificationID received: " + notificationID);

            if (data != null) {

                // optString with a null fallback returns null for a missing key, so the log below
                // is skipped instead of printing an empty value.
                String type = data.optString("customkey", null);

                if (type != null) {
                    Log.i(TAG, "customkey set with value: " + type);
                }
            }
        }
    };

    /**
     * Runs when the user opens a push or taps one of its buttons; it hands the payload "type" to
     * native code and then reopens the game activity.
     */
    private static OneSignal.NotificationOpenedHandler sNotificationOpenedHandler = new OneSignal.NotificationOpenedHandler() {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;

            // Stays null when the payload has no additional data or no "openURL" key, and that
            // null is what goes into the intent extra below.
            String openURL = null;

            if (data != null) {

                String type = data.optString("type", null);

                openURL = data.optString("openURL", null);
                if (type != null) {
                    Log.i(TAG, "customkey set with value: " + type);
                    // Crosses into native code through JNI; it is called only when a "type" key is
                    // present, and before the activity is started.
                    notificationOpenedHandler(type);
                }

                if (openURL != null) {
                    Log.i(TAG, "openURL to webview with URL value: " + openURL);
                }
            }

            // ActionTaken marks a tap on a notification button rather than on the notification
            // body.
            if (actionType == OSNotificationAction.ActionType.ActionTaken) {
                Log.i(TAG, "Button pressed with id: " + result.action.actionID);

                if (result.action.actionID.equals("id1")) {
                    Log.i(TAG, "button id called: " + result.action.actionID);
                } else
                    Log.i(TAG, "button id called: " + result.action.actionID);
            }

            // Bring the game activity back to the front, passing along the URL to open
            Intent intent = new Intent(CarFabricBox2D.sCurrentActivity.getApplicationContext(), CarFabricBox2D.class);
            // NEW_TASK allows the start from the application context; REORDER_TO_FRONT brings an
            // existing instance of the activity forward instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("openURL", openURL);
            Log.i(TAG, "openURL = " + openURL);
            CarFabricBox2D.sCurrentActivity.startActivity(intent);
        }
    };

    public static void init(Context context) {
        // The first level applies to logcat output; the second, on-screen alerts, is switched off.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.DEBUG, OneSignal.LOG_LEVEL.NONE);

        // Foreground pushes still appear as normal notifications, and users who disable
        // notifications are unsubscribed.
        OneSignal.startInit(context)
                .setNotificationReceivedHandler(sNotificationReceivedHandler)
                .setNotificationOpenedHandler(sNotificationOpenedHandler)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }

    /**
     * Despite the name this overload initializes nothing; it only sends the value as the
     * "player_id" tag.
     */
    public static void init(String playerId) {
        OneSignal.sendTag("player_id", playerId);
    }

    public static String getUserId() {
        // Stays "" when reading the subscription state throws, since the exception is caught and
        // only printed.
        String userID = "";

        try {
            OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
            userID = status.getSubscriptionStatus().getUserId();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "userID = "+userID);
        return userID;
    }

    public static String getPushToken() {

        // Same fallback as getUserId: "" if any step throws.
        String pushToken = "";

        try {
            OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
            pushToken = status.getSubscriptionStatus().getPushToken();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "pushToken = "+pushToken);
        return pushToken;
    }

    public static boolean isSubscribed(){
        // Remains false when the subscription state cannot be read.
        boolean bSubscribed = false;
        try {
            OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
            bSubscribed = status.getSubscriptionStatus().getSubscribed();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG,"isSubscribed = "+bSubscribed);
        return bSubscribed;
    }

    public static void postNotification(String message) {
        Log.d(TAG,"postNotification "+message);
        try {
            // The message must be JSON text; a parse error throws JSONException, caught below, so
            // nothing is posted. The result arrives later in the handler and is only logged.
            OneSignal.postNotification(new JSONObject(message), new OneSignal.PostNotificationResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.i(TAG, "postNotification Success: " + response.toString());
                }

                @Override
                public void onFailure(JSONObject response) {
                    Log.e(TAG, "postNotification Failure: " + response.toString());
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Implemented in native code; called from the opened handler with the payload "type".
     */
    public static native void notificationOpenedHandler(String type);
}
