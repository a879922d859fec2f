/*
 * Checks the main activity's own behaviour after a launch: the layout and window flags it sets,
 * how the splash is hidden, and how new intents, activity results and permission results reach the
 * native game. It also checks that destroy removes the receiver that launch registered. Each case
 * reads the game's side from gameCalls(), so a check passes only if the activity forwarded the
 * event with exactly the expected arguments.
 */
package com.midera.motorworldcarfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import net.hockeyapp.android.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class CarFabricBox2DTest extends GameTest
{
    @Test
    public void launchShowsTheSplashOverTheGameInLandscape()
    {
        launch();

        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.splash).getParent();
        // The splash is the frame's last child, so it is drawn over the GL view, which is the
        // first child.
        View splash = frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(R.id.splash, splash.getId());
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        assertSame(org.cocos2dx.lib.Cocos2dxGLSurfaceView.getInstance(), frame.getChildAt(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Calls on an instance are logged with the receiving object as a prefix, so this checks
        // that setUpBreakpad ran on this very activity with the path that Constants holds.
        assertTrue(gameCalls().toString(), gameCalls().contains(activity + ".setUpBreakpad(" + Constants.FILES_PATH + ")"));
    }

    @Test
    public void hideSplashHidesSplashAndLoading()
    {
        launch();
        PlatformInterface.hideSplash();
        // hideSplash may leave work queued on the main looper; idling runs that work before the
        // views are checked.
        idle();

        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void aDeeplinkInANewIntentReachesTheGame()
    {
        launch();
        // A plain new intent without the deeplink extra must not notify the game.
        controller.newIntent(new Intent(activity, CarFabricBox2D.class));
        assertFalse(gameCalls().toString().contains("onLocalNotifReceived"));

        controller.newIntent(new Intent(activity, CarFabricBox2D.class).putExtra("deeplink", "breeding"));
        // The deeplink extra's value reaches the game unchanged.
        assertTrue(gameCalls().contains("onLocalNotifReceived(breeding)"));
    }

    @Test
    public void aResultForACallbackIntentReachesTheGameWithExtrasAndUri()
    {
        launch();
        // Starts a content picker for images and ties its result to callback 77.
        PlatformInterface.pickImageFromLocalStorage(77);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        Intent picked = new Intent().setData(Uri.parse("content://media/images/5")).putExtra("name", "car.png");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, picked);

        // Worked example: each extra becomes a JSON field whose value is itself JSON-quoted, so
        // car.png arrives as a quoted string. The data URI keeps only its path, without scheme or
        // authority, and JSONObject escapes the slashes.
        assertTrue(gameCalls().toString(), gameCalls().contains("onCompletedActivityJNI(77, {\"name\":\"\\\"car.png\\\"\",\"uri\":\"\\/images\\/5\"})"));

        PlatformInterface.pickImageFromLocalStorage(78);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled result with null data is still answered, with an empty uri and no extras.
        assertTrue(gameCalls().contains("onCompletedActivityJNI(78, {\"uri\":\"\"})"));
    }

    @Test
    public void onlyAGrantedAccountsPermissionReachesTheGame()
    {
        launch();
        String[] permissions = { "android.permission.GET_ACCOUNTS" };
        // The activity answers request code 10000 for the accounts permission; a denial and an
        // empty result, as Android gives when the request is interrupted, must both stay silent.
        activity.onRequestPermissionsResult(10000, permissions, new int[] { PackageManager.PERMISSION_DENIED });
        activity.onRequestPermissionsResult(10000, new String[0], new int[0]);
        assertFalse(gameCalls().contains("onRequestAccountsPermissionJNI()"));

        activity.onRequestPermissionsResult(10000, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
        assertTrue(gameCalls().contains("onRequestAccountsPermissionJNI()"));
    }

    @Test
    public void userAndDeviceIdsAreNeverNull()
    {
        launch();
        // Both hold even before any player has signed in.
        assertNotNull(CarFabricBox2D.getUserId_2());
        assertNotNull(CarFabricBox2D.getDeviceId_2());
    }

    @Test
    public void destroyUnregistersTheTimeReceiver()
    {
        launch();
        // Launch registers a receiver for time changes, and destroy must remove it so nothing
        // calls into the ended activity.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_TIME_CHANGED)).isEmpty());

        controller.pause().stop().destroy();

        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_TIME_CHANGED)).isEmpty());
    }
}
