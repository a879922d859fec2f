/*
 * Bridges native game code to the Facebook Android SDK. Static helpers read the current access
 * token and profile. JNI entry points start login, link sharing, game requests and Graph API
 * calls, and their results go back to native code through native methods that carry an opaque
 * instanceC handle. The share dialog, the game request dialog and the login flow all register on
 * the one shared callbackManager. So init must run before any of them, and the host activity must
 * forward its activity results through onActivityResult before those callbacks can fire. Graph
 * requests are instance methods, so their responses reach the native method bound to the object
 * built with m_addr. App event helpers log activation, purchases and custom events.
 */
package com.midera.motorworldcarfactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.BundleJSONConverter;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class jniFacebook
{


	public long m_addr;
	private static String TAG = "jniFacebook";
	/**
	 * Shared by the share dialog, the login manager and the game request dialog, and null until
	 * init runs. So onActivityResult called before init throws a NullPointerException, and the
	 * dialogs would be registered against null.
	 */
	private static CallbackManager callbackManager;


	/**
	 * Keeps the native address supplied by the caller; instance native methods such as
	 * onCompletedFacebookGraphPathJNI are invoked on this object.
	 */
	public jniFacebook(long addr)
	{
		Log.v(TAG, "addr = " + addr);

		m_addr = addr;


	}

	public static void init(Context context)
	{

        // Turns off automatic app event logging, so events are recorded through the explicit
        // startSession, reportPurchase and reportEvent calls.
        FacebookSdk.setAutoLogAppEventsEnabled(false);
		callbackManager = CallbackManager.Factory.create();

	}


    /**
     * Both lookups go through CarFabricBox2D; the dialogs and loggers below read
     * CarFabricBox2D.sCurrentActivity directly instead of calling these.
     */
    public static Activity getActivity()
    {

        return CarFabricBox2D.sCurrentActivity;

    }

    public static Context getContext()
    {
        return CarFabricBox2D.getContext();
    }

	/**
	 * Any current token counts as a valid session; neither expiry nor granted permissions are
	 * checked here.
	 */
	public static boolean isSessionValid()
	{

		return AccessToken.getCurrentAccessToken() != null;

	}

    /**
     * Returns an empty string instead of null when there is no session, so native callers always
     * get a usable string; getId and getAppId follow the same rule.
     */
    public static String getAccessToken()
    {

        if(isSessionValid())
        {

            return AccessToken.getCurrentAccessToken().getToken();

        }

        return "";

    }

    public static String getId()
    {

        if(isSessionValid())
        {

            return AccessToken.getCurrentAccessToken().getUserId();

        }

        return "";

    }
	
	/**
	 * Reads the current Profile rather than the token, so a valid session does not by itself
	 * guarantee a non-empty name.
	 */
	public static String getName()
	{

		if(Profile.getCurrentProfile() != null)
		{
			return Profile.getCurrentProfile().getName();
		}
		return "";
		
	}
	
    public static String getAppId()
    {

        if(isSessionValid())
        {

            return AccessToken.getCurrentAccessToken().getApplicationId();

        }

        return "";


    }

    /**
     * Expiry is in milliseconds since the epoch, from Date.getTime; 0 stands for no session.
     */
    public static long getExpire()
    {

        if(isSessionValid())
        {

            return AccessToken.getCurrentAccessToken().getExpires().getTime();

        }

        return 0;


    }

    ///////////////////////////
    /////// JNI Methods ///////
    ///////////////////////////


    public native void onCompletedFacebookGraphPathJNI(String response);


    /**
     * instanceC is an opaque native handle that the callers pass in and that comes back unchanged,
     * so native code can match each reply to its request.
     */
    public static native void onCompletedFacebookLoginJNI(boolean reconnect, boolean success, long instanceC);
    public static native void onCompletedFacebookShareLinkJNI(boolean success, long instanceC);
    public static native void onCompletedFacebookInviteFriendsJNI(boolean success, int nbInvited, long instanceC);
    public static native void onCompletedCheckWritePermissionsJNI(boolean success, long instanceC);




    /**
     * Both overloads delegate to requestFacebookGraphPath; the two-argument form passes null
     * params.
     */
    public boolean runForGraphPathJNI(String graphPath, JSONObject params, String httpMethod)
    {

        return requestFacebookGraphPath(graphPath, params, httpMethod);

    }

    public boolean runForGraphPathJNI(String graphPath, String httpMethod)
    {

        return requestFacebookGraphPath(graphPath, null, httpMethod);

    }

    /**
     * Builds a link share that uses the message as its quote, then shows the share dialog on the
     * current activity. The outcome is reported once through onCompletedFacebookShareLinkJNI: true
     * only on success, false on cancel or error.
     */
    public static void shareLinkJNI(String title, String link, String message, final long instanceC)
    {

        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setQuote(message)
                .setContentUrl(Uri.parse(link))
                .build();

        ShareDialog dialog = new ShareDialog(CarFabricBox2D.sCurrentActivity);
        // The callback is registered on the shared callbackManager, so it fires only after
        // onActivityResult hands over the dialog's result.
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {

                Log.v("facebook", "shareLinkJNI onSuccess");

                jniFacebook.onCompletedFacebookShareLinkJNI(true, instanceC);

            }

            @Override
            public void onCancel() {

                Log.v("facebook", "shareLinkJNI onCancel");

                jniFacebook.onCompletedFacebookShareLinkJNI(false, instanceC);

            }

            @Override
            public void onError(FacebookException error) {

                Log.v("facebook", "shareLinkJNI onError: " + error.getMessage());

                jniFacebook.onCompletedFacebookShareLinkJNI(false, instanceC);

            }

        });

        dialog.show(shareLinkContent);

    }

    public static void inviteFriendsJNI(final long instanceC)
    {

        Log.v("facebook", "inviteFriendsJNI: " + instanceC);

        // Inviting friends is not supported; always report failure.
        jniFacebook.onCompletedFacebookInviteFriendsJNI(false, 0, instanceC);

    }


    /**
     * If the current token already holds public_profile, success is reported at once with no UI.
     * Otherwise the read-permission login flow starts. For example, a token without public_profile
     * still goes through login.
     */
    public static void connectJNI(final boolean reconnect, final long instanceC)
    {

        Log.v("facebook", "facebook connectJNI");

        if (isSessionValid() && AccessToken.getCurrentAccessToken().getPermissions().contains("public_profile")) {

            onCompletedFacebookLoginJNI(reconnect, true, instanceC);

        }
        else {

            // The callback is registered before logInWithReadPermissions, so it is in place when
            // the result arrives through onActivityResult.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult loginResult) {

                    Log.v("facebook", "connectJNI onSuccess");

                    String permission = "public_profile";

                    // A login can succeed while the user declines public_profile; that case is
                    // reported to native code as failure.
                    if (loginResult.getAccessToken().getPermissions().contains(permission)) {
                        onCompletedFacebookLoginJNI(reconnect, true, instanceC);
                    } else {
                        onCompletedFacebookLoginJNI(reconnect, false, instanceC);
                    }

                }

                @Override
                public void onCancel() {

                    Log.v("facebook", "connectJNI onCancel");

                    onCompletedFacebookLoginJNI(reconnect, false, instanceC);

                }

                @Override
                public void onError(FacebookException exception) {

                    Log.v("facebook", "connectJNI onError");

                    onCompletedFacebookLoginJNI(reconnect, false, instanceC);

                }

            });

            LoginManager.getInstance().logInWithReadPermissions(CarFabricBox2D.sCurrentActivity, Arrays.asList("public_profile"));

        }

    }

    /**
     * Reports true whenever any current token exists; no particular permission is inspected.
     */
    public static void checkWritePermissionsJNI(final long instanceC){

        boolean hasPerm = AccessToken.getCurrentAccessToken() != null;

        onCompletedCheckWritePermissionsJNI(hasPerm, instanceC);

    }

    /**
     * logOut clears the current token, so isSessionValid returns false afterwards; the method
     * returns true in every case.
     */
    public static boolean logoutJNI()
    {

        Log.d(TAG, "***logoutJNI");
        LoginManager.getInstance().logOut();

        return true;

    }


    /**
     * Issues the request asynchronously and returns true at once, so true only means the request
     * was sent. The raw response string arrives later through onCompletedFacebookGraphPathJNI on
     * this instance. httpMethod must match an HttpMethod constant name exactly, such as "GET" or
     * "POST". With "get", valueOf throws IllegalArgumentException before anything is sent.
     */
    public boolean requestFacebookGraphPath(String graphPath, JSONObject params, String httpMethod)
    {

        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                graphPath,
                PlatformInterface.JSONObjectToBundle(params),
                HttpMethod.valueOf(httpMethod),
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        onCompletedFacebookGraphPathJNI(response.getRawResponse());
                    }
                }
        ).executeAsync();

        return true;

    }

    /**
     * The host activity must call this from its own onActivityResult. The callbackManager then
     * dispatches the result to the login, share and game request callbacks registered above.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        Log.v("facebook", "facebook onActivityResult");

        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    public static void startSession() {
        AppEventsLogger.activateApp(CarFabricBox2D.sCurrentActivity.getApplication());
    }

    public static void endSession() {
    }

    /**
     * BigDecimal.valueOf uses the double's shortest decimal form, so 4.99 is logged as 4.99 rather
     * than its binary expansion; the currency is always USD.
     */
    public static void reportPurchase(String itemCode, double amount)
    {
        final AppEventsLogger logger = AppEventsLogger.newLogger(CarFabricBox2D.sCurrentActivity);
        logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance("USD"));
    }

    /**
     * If data cannot be converted, the JSONException is printed and the event is not logged.
     */
    public static void reportEvent(final String event, JSONObject data)
    {

        try {

            final AppEventsLogger logger = AppEventsLogger.newLogger(CarFabricBox2D.sCurrentActivity);
            Bundle dataBundle = BundleJSONConverter.convertToBundle(data);
            logger.logEvent(event, dataBundle);


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * The message argument goes to setTo as the recipient, while the text shown comes from the
     * "message" key of data. data must also hold "actionType"; a missing key throws JSONException
     * and no dialog is shown. The outcomes are only logged, with no native callback.
     */
    public static void sendRequestJNI(final String message, final JSONObject data, String title) {

        try {

            GameRequestContent.Builder gameRequestContentBuilder = new GameRequestContent.Builder().setMessage(data.getString("message")).setTo(message);
            String actionType = data.getString("actionType");

            // Maps "send" to SEND, "challenge" to TURN and "help" to ASKFOR; any other value
            // leaves the action type unset.
            if (actionType.equals("send")) {
                gameRequestContentBuilder.setActionType(GameRequestContent.ActionType.SEND);
            }
            else if (actionType.equals("challenge")) {
                gameRequestContentBuilder.setActionType(GameRequestContent.ActionType.TURN);
            }
            else if (actionType.equals("help")) {
                gameRequestContentBuilder.setActionType(GameRequestContent.ActionType.ASKFOR);
            }

            // objectId is attached only for send and help. For example, a challenge that carries
            // an objectId is built without it.
            if (data.has("objectId") && (actionType.equals("help") || actionType.equals("send"))) {
                gameRequestContentBuilder.setObjectId(data.getString("objectId"));
            }

            GameRequestContent gameRequestContent = gameRequestContentBuilder.build();

            GameRequestDialog dialog = new GameRequestDialog(CarFabricBox2D.sCurrentActivity);
            dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {

                @Override
                public void onSuccess(GameRequestDialog.Result result) {

                    Log.v("facebook", "sendRequestJNI onSuccess");

                }

                @Override
                public void onCancel() {

                    Log.v("facebook", "sendRequestJNI onCancel");

                }

                @Override
                public void onError(FacebookException error) {

                    Log.v("facebook", "sendRequestJNI onError: " + error.getMessage());

                }

            });

            dialog.show(gameRequestContent);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
