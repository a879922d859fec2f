/*
 * Checks local notifications end to end. NotificationsManager schedules an alarm whose
 * PendingIntent targets NotificationRunner and carries the message, the deeplink and a sound Uri,
 * and cancelByType removes that alarm. NotificationRunner.onReceive posts the notification itself.
 * The two helpers fetch the shadow alarm manager and the notification manager from the activity,
 * so they need launch() to have run.
 */
package com.midera.motorworldcarfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationsTest extends GameTest
{
    private ShadowAlarmManager alarms()
    {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications()
    {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void anAlarmCarriesTheNotificationToTheRunnerUntilCancelled()
    {
        launch();
        long before = System.currentTimeMillis();
        // The 60 is in seconds: the trigger time must be 60000 ms after some moment between the
        // start of the call and the check that follows it.
        NotificationsManager.addNotification(60, false, "Your car is ready", "research", "hothondashort.mp3");

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
        // The saved intent is what the alarm will deliver to NotificationRunner.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationRunner.class.getName(), intent.getComponent().getClassName());
        assertEquals("Your car is ready", intent.getStringExtra("message"));
        assertEquals("research", intent.getStringExtra("deeplink"));
        Uri sound = intent.getData();
        // The sound file name becomes an android.resource Uri whose last segment is a resource id.
        // Looking that id up gives back the file name without its .mp3 extension.
        assertEquals("android.resource://" + PACKAGE + "/2131427329", sound.toString());
        assertEquals("hothondashort", activity.getResources().getResourceEntryName(Integer.parseInt(sound.getLastPathSegment())));

        // Cancelling with the same message, deeplink and sound used to schedule the alarm leaves
        // no alarm scheduled.
        NotificationsManager.cancelByType("Your car is ready", "research", "hothondashort.mp3");
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void theRunnerPostsANotificationThatOpensTheGameWithTheDeeplink() throws Exception
    {
        launch();
        // The intent is built the way the alarm would deliver it, so the runner can be tested
        // without waiting for AlarmManager.
        Intent alarm = new Intent(activity, NotificationRunner.class).putExtra("message", "Come back").putExtra("deeplink", "missYou");
        new NotificationRunner().onReceive(activity, alarm);

        // The missYou deeplink posts under id 6, as the id table in the last test also shows.
        Notification notification = shadowOf(notifications()).getNotification(6);
        assertEquals(activity.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals("Come back", shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CarFabricBox2D.class.getName(), tap.getComponent().getClassName());
        assertEquals("missYou", tap.getStringExtra("deeplink"));

        // A second post with another deeplink does not change the first notification's content
        // intent, which still opens the game with missYou.
        new NotificationRunner().onReceive(activity, alarm.putExtra("deeplink", "research"));
        // send() fires the tap, so the game activity is started with the deeplink extra.
        notification.contentIntent.send();
        assertEquals("missYou", shadowOf(activity).getNextStartedActivity().getStringExtra("deeplink"));
    }

    @Test
    public void notificationIdsFollowTheDeeplinkAndNoMessageMeansNoNotification()
    {
        launch();
        // Each known deeplink has its own id, and a deeplink not in the list (other) gets 1. Since
        // no two ids repeat, each post adds exactly one notification.
        String[] deeplinks = { "breeding", "research", "donuts", "allCarAreSold", "missYou", "event", "other" };
        int[] ids = { 2, 3, 4, 5, 6, 7, 1 };
        for (int i = 0; i < deeplinks.length; i++)
        {
            new NotificationRunner().onReceive(activity, new Intent().putExtra("message", "m").putExtra("deeplink", deeplinks[i]));
            // After i+1 posts the manager holds i+1 notifications, so size() - i is 1.
            assertEquals(deeplinks[i], 1, shadowOf(notifications()).size() - i);
            assertTrue(deeplinks[i], shadowOf(notifications()).getNotification(ids[i]) != null);
        }

        // This intent has no message extra, and the count stays at seven.
        new NotificationRunner().onReceive(activity, new Intent().putExtra("deeplink", "event2"));
        assertEquals(deeplinks.length, shadowOf(notifications()).size());
    }
}
