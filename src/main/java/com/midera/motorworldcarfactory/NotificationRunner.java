/*
 * Turns alarm broadcasts into local notifications. The message, deeplink and optional sound URI
 * come from the broadcast intent. Tapping the notification opens CarFabricBox2D with the deeplink
 * as an extra. The notification id comes from keywords in the deeplink, so a new notification
 * replaces any showing one of the same kind.
 */
package com.midera.motorworldcarfactory;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

/*
 * Listens for an incoming alarm and sends a local notification
 * */

public class NotificationRunner extends BroadcastReceiver {

    final private static String TAG = NotificationRunner.class.getSimpleName();

    /**
     * A broadcast without a message posts nothing. Any exception is caught and logged, so a
     * malformed broadcast cannot crash the receiver.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String message = intent.getStringExtra("message");
            String deeplink = intent.getStringExtra("deeplink");
            Uri soundUri = intent.getData();

            if(message != null ) {
                sendNotification(context, message, soundUri, deeplink);
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public void sendNotification(final Context context, final String message, final Uri soundUri, final String deeplink){
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, CarFabricBox2D.class);
        intent.putExtra("deeplink", deeplink);
        // The request code is the notification id, so FLAG_CANCEL_CURRENT cancels only the
        // PendingIntent of the notification of the same kind that this one replaces.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, getNotificationId(deeplink), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // From Lollipop on, the small icon uses the silhouette drawable, while the full icon is
        // always the large icon.
        boolean needSilhouetteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(needSilhouetteIcon ? R.drawable.silhouette_ic : R.drawable.icon)
                .setLargeIcon(icon)
                .setSound(soundUri)
                .setDefaults(soundUri != null ? (Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS) : Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setTicker(message)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .build();

        // Posting with an id that is already showing replaces that notification.
        notificationManager.notify(getNotificationId(deeplink), notification);
    }

    /**
     * Keywords are checked in a fixed order and the first match wins. "event_breeding" gives 2,
     * because "breeding" is tested before "event". A null deeplink or one with no keyword gives 1.
     */
    public int getNotificationId(String deeplink) {
        int id = 1;
        if(deeplink != null ) {
            if (deeplink.contains("breeding")) {
                id = 2;
            } else if(deeplink.contains("research")) {
                id = 3;
            } else if(deeplink.contains("donuts")) {
                id = 4;
            } else if(deeplink.contains("allCarAreSold")) {
                id = 5;
            } else if(deeplink.contains("missYou")) {
                id = 6;
            } else if(deeplink.contains("event")) {
                id = 7;
            }
        }
        return id;
    }

}
