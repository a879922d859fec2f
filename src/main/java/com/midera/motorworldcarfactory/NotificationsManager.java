/*
 * Schedules and cancels the alarms that make NotificationRunner post local notifications. Both
 * operations build the same PendingIntent through createPendingIntent. The system matches
 * PendingIntents by component, action (the deeplink), data (the sound URI) and request code 0, and
 * ignores extras. So scheduling again with the same deeplink and sound replaces the earlier alarm,
 * and cancelByType removes it whatever the message.
 */
package com.midera.motorworldcarfactory;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.Date;

public class NotificationsManager
{
    private static final String TAG = "NotificationsManager";

    /**
     * Converts the delay from seconds to a wall-clock time: 90.5 becomes now plus 90500 ms. RTC
     * alarms do not wake the device and fire once it wakes. On M and later, setAndAllowWhileIdle
     * lets the alarm fire during Doze. Errors are only logged.
     */
    public static void addNotification(
            final double delay, // in seconds
            final boolean repeat,
            final String message,
            final String deeplink,
            final String soundFilename
    ){
        try {
            Log.d(TAG, "add notification "+deeplink+", "+delay);
            AlarmManager alarmManager = (AlarmManager) CarFabricBox2D.sCurrentActivity.getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmIntent = createPendingIntent(message, deeplink, soundFilename);
            long time = System.currentTimeMillis() + (long) (delay * 1000);
            Log.d(TAG, "notification "+deeplink+" set at " + new Date(time));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC, time, alarmIntent);
            } else {
                alarmManager.set(AlarmManager.RTC, time, alarmIntent);
            }

        }catch(Exception e){
            Log.e(TAG, e.toString());
        }


    }

    /**
     * Only deeplink and soundFilename affect which alarm is cancelled, because message goes into
     * an extra that matching ignores.
     */
    public static void cancelByType(final String message, final String deeplink, final String soundFilename) {
        try {
            Log.d(TAG, "cancel notification " + deeplink);
            AlarmManager alarmManager = (AlarmManager) CarFabricBox2D.sCurrentActivity.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(createPendingIntent(message, deeplink, soundFilename));

        }catch(Exception e){
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Only "hothondashort.mp3", in any letter case, gets a bundled sound URI. Other names leave no
     * data, so NotificationRunner uses the default sound. FLAG_UPDATE_CURRENT replaces the extras
     * of a matching pending intent. A null soundFilename throws, which is logged, and the method
     * returns null.
     */
    public static PendingIntent createPendingIntent(final String message, final String deeplink, final String soundFilename) {
        try {
            Context context = CarFabricBox2D.sCurrentActivity;
            Intent intent = new Intent(context, NotificationRunner.class);
            intent.setAction(deeplink);
            intent.putExtra("message", message);
            intent.putExtra("deeplink", deeplink);
            if(soundFilename.equalsIgnoreCase("hothondashort.mp3"))
                intent.setData(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.hothondashort));
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }catch(Exception e){
            Log.e(TAG, e.toString());
            return null;
        }
    }
}
