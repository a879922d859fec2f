/*
 * Exercises jniFacebook against the Facebook SDK itself. A token and profile set directly stand
 * for a logged-in player, and every screen the SDK starts is answered as cancelled by the player.
 * Session getters, login, sharing, game requests, graph calls and app events are checked through
 * three things: the calls the game receives, the dialog parameters in the started intent, and the
 * SDK's own debug log. Every test starts logged out, because the SDK holds the current token and
 * profile statically.
 */
package com.midera.motorworldcarfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.internal.NativeProtocol;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Facebook through the real SDK; its screens are the host's, answered here as the player would. */
public class FacebookTest extends GameTest
{
    /**
     * One fixed instant, used as both the expiry and the data-access expiry of the test token, so
     * that getExpire can be compared with it.
     */
    private static final Date EXPIRES = new Date(4102444800000L);

    @Before
    public void loggedOut()
    {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private static void logIn(String... permissions)
    {
        // Token value, app id and user id are fixed and only the granted permissions vary; no
        // declined or expired permissions are given.
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "000000000000000", "u7", Arrays.asList(permissions),
                null, null, AccessTokenSource.WEB_VIEW, EXPIRES, new Date(), EXPIRES));
    }

    /** The screen that the SDK started, which the player leaves without doing anything. */
    private ShadowActivity.IntentForResult cancelScreen(int requestCode)
    {
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, screen.requestCode);
        // The result intent carries a cancellation exception in the SDK's protocol format, so the
        // SDK's callback sees the player backing out.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, NativeProtocol.createProtocolResultIntent(screen.intent, null, new FacebookOperationCanceledException()));
        return screen;
    }

    private static Bundle dialogParams(ShadowActivity.IntentForResult screen)
    {
        // Dialog arguments sit in the protocol's method-args extra, under params.
        return screen.intent.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS).getBundle("params");
    }

    /** The app event named name, from the SDK's debug log line "Created app event '{...}'". */
    private static JSONObject createdAppEvent(String name) throws JSONException
    {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents"))
        {
            if (item.msg.startsWith("Created app event '"))
            {
                // Worked example: the prefix "Created app event '" is 19 characters long and the
                // message ends with the closing quote, so substring(19, length - 1) leaves just
                // the JSON object.
                JSONObject event = new JSONObject(item.msg.substring(19, item.msg.length() - 1));
                if (name.equals(event.getString("_eventName"))) return event;
            }
        }
        // Fails the test when no logged event has that name.
        throw new AssertionError("no app event " + name);
    }

    @Test
    public void sessionDataFollowsTheTokenUntilLogout()
    {
        launch();
        assertFalse(jniFacebook.isSessionValid());
        // The four getters concatenate to an empty string only if each one returns an empty
        // string; a null would show up as the text null.
        assertEquals("", jniFacebook.getAccessToken() + jniFacebook.getId() + jniFacebook.getAppId() + jniFacebook.getName());
        assertEquals(0, jniFacebook.getExpire());
        // Asked while logged out; it is answered false with callback 1, as checked below.
        jniFacebook.checkWritePermissionsJNI(1);

        logIn("public_profile");
        Profile.setCurrentProfile(new Profile("u7", "Ann", null, "Lee", "Ann Lee", null));
        assertTrue(jniFacebook.isSessionValid());
        assertEquals("tok", jniFacebook.getAccessToken());
        assertEquals("u7", jniFacebook.getId());
        assertEquals("000000000000000", jniFacebook.getAppId());
        assertEquals(EXPIRES.getTime(), jniFacebook.getExpire());
        assertEquals("Ann Lee", jniFacebook.getName());
        // Answered true even though only public_profile is granted.
        jniFacebook.checkWritePermissionsJNI(2);
        assertTrue(gameCalls().containsAll(Arrays.asList("onCompletedCheckWritePermissionsJNI(false, 1)", "onCompletedCheckWritePermissionsJNI(true, 2)")));

        assertTrue(jniFacebook.logoutJNI());
        assertFalse(jniFacebook.isSessionValid());
    }

    @Test
    public void loginSucceedsAtOnceWithAPublicProfileTokenElseTheLoginScreenDecides()
    {
        launch();
        logIn("public_profile");
        // A token that already grants public_profile ends login at once, and no screen is started.
        jniFacebook.connectJNI(true, 3);
        assertTrue(gameCalls().contains("onCompletedFacebookLoginJNI(true, true, 3)"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        logIn("email");
        // Without public_profile, the SDK opens its login screen with request code 64206;
        // cancelling it reports false for both flags with callback 4.
        jniFacebook.connectJNI(false, 4);
        cancelScreen(64206);
        assertTrue(gameCalls().contains("onCompletedFacebookLoginJNI(false, false, 4)"));
    }

    @Test
    public void aLinkIsSharedThroughTheShareDialogAndInvitesAreNotSupported()
    {
        launch();
        jniFacebook.shareLinkJNI("title", "https://example.com/car", "My car", 5);
        // The share dialog started with request code 64207 carries the link and the third argument
        // as its quote.
        Bundle params = dialogParams(cancelScreen(64207));
        assertEquals("https://example.com/car", params.getString("link"));
        assertEquals("My car", params.getString("quote"));
        assertTrue(gameCalls().contains("onCompletedFacebookShareLinkJNI(false, 5)"));

        // Answered false, with 0 and callback 6, within the same call.
        jniFacebook.inviteFriendsJNI(6);
        assertTrue(gameCalls().contains("onCompletedFacebookInviteFriendsJNI(false, 0, 6)"));
    }

    @Test
    public void aGraphResponseReachesTheInstanceThatAskedForIt() throws Exception
    {
        launch();
        // A separate instance whose completion calls carry its own prefix, so they can be told
        // apart from any other instance's.
        jniFacebook facebook = new jniFacebook(11);
        assertTrue(facebook.runForGraphPathJNI("me", "GET"));
        assertTrue(facebook.runForGraphPathJNI("me/scores", new JSONObject("{\"score\":5}"), "POST"));
        // Graph requests finish on other threads; the test waits up to 5000 ms for two
        // completions, whatever their outcome, then checks that exactly two have arrived.
        waitUntil(5000, () -> gameCalls().stream().filter(c -> c.startsWith(facebook + ".onCompletedFacebookGraphPathJNI(")).count() >= 2);
        assertEquals(2, gameCalls().stream().filter(c -> c.startsWith(facebook + ".onCompletedFacebookGraphPathJNI(")).count());
    }

    @Test
    public void appEventsAreLoggedThroughTheSdk() throws Exception
    {
        launch();
        // Debug mode together with the APP_EVENTS behavior makes the SDK log each created event,
        // which createdAppEvent parses back.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        jniFacebook.startSession();
        jniFacebook.reportPurchase("cashpack1", 0.99);
        // A custom event's parameters are copied into the logged event under their own names.
        jniFacebook.reportEvent("car_built", new JSONObject("{\"model\":\"roadster\",\"parts\":12}"));
        // Turned off again so later tests do not log events.
        FacebookSdk.setIsDebugEnabled(false);

        JSONObject purchase = createdAppEvent("fb_mobile_purchase");
        assertEquals("USD", purchase.getString("fb_currency"));
        assertEquals(0.99, purchase.getDouble("_valueToSum"), 0);
        JSONObject built = createdAppEvent("car_built");
        assertEquals("roadster", built.getString("model"));
        assertEquals(12, built.getInt("parts"));
    }

    @Test
    public void gameRequestsMapTheirActionTypeAndNeedMessageAndActionType() throws Exception
    {
        launch();
        // Each case holds the game's actionType, the action_type sent and the object_id sent:
        // challenge becomes turn and drops the object id, and help becomes askfor.
        String[][] cases = { { "send", "send", "o1" }, { "challenge", "turn", null }, { "help", "askfor", "o1" } };
        for (String[] c : cases)
        {
            jniFacebook.sendRequestJNI("u1,u2", new JSONObject().put("message", "Hi").put("actionType", c[0]).put("objectId", "o1"), "title");
            Bundle params = dialogParams(cancelScreen(64210));
            // The case name serves as the message, so a failure shows which case broke.
            assertEquals(c[0], c[1], params.getString("action_type"));
            assertEquals(c[0], c[2], params.getString("object_id"));
            assertEquals("u1,u2", params.getString("to"));
            assertEquals("Hi", params.getString("message"));
        }

        // A request that lacks actionType or message starts no screen.
        jniFacebook.sendRequestJNI("u1", new JSONObject().put("message", "Hi"), "title");
        jniFacebook.sendRequestJNI("u1", new JSONObject().put("actionType", "send"), "title");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
