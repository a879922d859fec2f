/*
 * Checks how the game's jni bridges drive Adjust, Amplitude, IronSource and OneSignal through the
 * com.adjust.sdk and com.onesignal classes. Results are read from the lines those classes log and
 * from gameCalls(), which lists calls back into the game as text. Some tests push events in from
 * the SDK side (receiveAttribution, receive, open) to play the server's part. Each test starts
 * with launch(), since the SDKs start and resume with the activity.
 */
package com.midera.motorworldcarfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Adjust, Amplitude, IronSource and OneSignal, each through its stand-in. */
public class ServicesTest extends GameTest
{
    @Test
    public void adjustStartsAtLaunchPassesAttributionsOnAndTracksEvents()
    {
        launch();
        // At launch the config is logged with the app token from resources, the production
        // environment and verbose logging.
        assertTrue(logged("Adjust", "Started: appToken=" + activity.getString(R.string.adjust_id) + ", environment=production, logLevel=VERBOSE"));
        // No attribution has arrived yet, so retrieving passes nothing to the game.
        jniAdjust.retreiveAttributions();
        assertFalse(gameCalls().toString().contains("setAttributionDataJNI"));

        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "ads";
        attribution.campaign = "spring";
        Adjust.receiveAttribution(attribution);
        jniAdjust.retreiveAttributions();
        // Two identical calls are expected: one from the listener hearing the attribution and one
        // from the explicit retrieve. Unset fields show as empty, not as null.
        assertEquals(2, gameCalls().stream().filter("setAttributionDataJNI(ads, , spring, )"::equals).count());

        jniAdjust.reportEvent("ev1");
        // The purchase revenue is tracked in USD.
        jniAdjust.reportPurchase("ev2", 4.99);
        assertTrue(logged("Adjust", "Track event ev1"));
        assertTrue(logged("Adjust", "Track event ev2, revenue 4.99 USD"));
    }

    @Test
    public void amplitudeSendsPropertiesEventsAndRevenueForTheUser() throws Exception
    {
        launch();
        // The userId property sets the user, so the event and the revenue that follow are sent for
        // u1.
        jniAmplitude.init("amp-key");
        jniAmplitude.setUserProperties(new JSONObject("{\"userId\":\"u1\",\"level\":3}"));
        jniAmplitude.reportEvent("car_built", new JSONObject("{\"model\":\"van\"}"));
        jniAmplitude.reportPurchase("cashpack1", 0.99, "data", "sig");

        assertTrue(logged("Amplitude", "Initialized with key amp-key, session events true"));
        assertTrue(logged("Amplitude", "Send $identify for user u1: {\"userId\":\"u1\",\"level\":3}"));
        assertTrue(logged("Amplitude", "Send car_built for user u1: {\"model\":\"van\"}"));
        // The purchase becomes a revenue_amount event with quantity 1, the price, the receipt data
        // and signature, and a GOOGLE_PLAY_KEY property that is empty here.
        assertTrue(logged("Amplitude", "Send revenue_amount for user u1: {\"$productId\":\"cashpack1\",\"$quantity\":1,\"$price\":0.99,"
                + "\"$receipt\":\"data\",\"$receiptSig\":\"sig\",\"event_properties\":{\"GOOGLE_PLAY_KEY\":\"\"}}"));
    }

    @Test
    public void ironSourceAdsOpenRewardCloseAndReload() throws Exception
    {
        launch();
        // The resume is already logged by launch().
        assertTrue(logged("IronSource", "Resumed"));
        jniIronSource.init();
        // Ads become available asynchronously, so the test waits up to the given limit for the
        // rewarded video before checking the init log.
        waitUntil(2000, jniIronSource::isRewardedVideoAvailable);
        assertTrue(logged("IronSource", "Init with app key " + activity.getString(R.string.supersonic_app_key) + " for [REWARDED_VIDEO, INTERSTITIAL]"));
        jniIronSource.setUserParam("level", "3");
        jniIronSource.setUserParam("cars", "12");
        // Each user parameter shows as its own key=value line under SupersonicConfig.
        assertTrue(logged("SupersonicConfig", "cars=12") && logged("SupersonicConfig", "level=3"));

        jniIronSource.showInterstitial("start");
        idle();
        // The first show opens no ad. The second, with an interstitial available, opens and closes
        // one, and one is available again after it.
        assertFalse(gameCalls().contains("onInterstitialVideoAdOpened()"));
        assertTrue(jniIronSource.isInterstitialVideoAvailable());
        jniIronSource.showInterstitial("start");
        idle();
        assertTrue(gameCalls().containsAll(Arrays.asList("onInterstitialVideoAdOpened()", "onInterstitialVideoAdClosed()")));
        assertTrue(jniIronSource.isInterstitialVideoAvailable());

        // A rewarded video reports opened, rewarded and closed to the game.
        jniIronSource.showRewardedVideo("bonus");
        idle();
        assertTrue(gameCalls().containsAll(Arrays.asList("onRewardedVideoAdOpened()", "onRewardedVideoAdRewarded()", "onRewardedVideoAdClosed()")));
    }

    @Test
    public void oneSignalHasNoServerButHandsOpenedNotificationsToTheGame() throws Exception
    {
        launch();
        // OneSignal starts at launch for this package, set to show notifications while the app is
        // in focus.
        assertTrue(logged("OneSignal", "Started for " + PACKAGE + ", in focus Notification"));
        jniOneSignal.init("p9");
        assertTrue(logged("OneSignal", "Tags {player_id=p9}"));
        // With no server, the user id and push token stay null and the device is not subscribed.
        assertNull(jniOneSignal.getUserId());
        assertNull(jniOneSignal.getPushToken());
        assertFalse(jniOneSignal.isSubscribed());
        jniOneSignal.postNotification("{\"contents\":{\"en\":\"Hi\"}}");
        // Text that is not JSON logs a failure instead of throwing.
        jniOneSignal.postNotification("not json");
        assertTrue(logged("jniOneSignal", "postNotification Failure"));

        OSNotification received = new OSNotification();
        received.payload.notificationID = "n1";
        OneSignal.receive(received);
        assertTrue(logged("jniOneSignal", "NotificationID received: n1"));

        OSNotificationOpenResult opened = new OSNotificationOpenResult();
        opened.notification.payload.additionalData = new JSONObject("{\"type\":\"gift\",\"openURL\":\"https://example.com/gift\"}");
        // Opening hands the payload's type to the game and starts the game activity with its
        // openURL.
        OneSignal.open(opened);
        assertTrue(gameCalls().contains("notificationOpenedHandler(gift)"));
        Intent front = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CarFabricBox2D.class.getName(), front.getComponent().getClassName());
        assertEquals("https://example.com/gift", front.getStringExtra("openURL"));
        // NEW_TASK is required because the start comes from the application context, not an
        // activity. REORDER_TO_FRONT brings a running instance forward.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, front.getFlags());
    }
}
