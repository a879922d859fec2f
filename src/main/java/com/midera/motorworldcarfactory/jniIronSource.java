/*
 * Bridges native code to the IronSource mediation SDK for rewarded video and interstitial ads.
 * init sets up the SDK on a background thread and attaches two static listeners. These forward
 * open, close and reward events to native methods, and the rewarded listener also caches
 * availability in sIsRewardedVideoAvailable. Interstitials are loaded by requestInterstitial or
 * showInterstitial and loaded again after each close, while a rewarded video is shown only when
 * the SDK reports one available. The host activity must pass its pause and resume events to
 * onPause and onResume.
 */
package com.midera.motorworldcarfactory;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

public class jniIronSource {

    private final static String TAG = "jniIronSource";

    /**
     * Custom parameters build up across setUserParam calls. A repeated key overwrites its earlier
     * value, and the whole map is handed to the config each time.
     */
    static private Map<String, String> sCustomParams = new HashMap<String, String>();

    /**
     * Written only by the availability callback, so it stays false until the SDK first reports
     * availability. isRewardedVideoAvailable returns this cached value, while showRewardedVideo
     * asks the SDK directly.
     */
    private static boolean sIsRewardedVideoAvailable;

    //C++ functions
    public static native void onInterstitialVideoAdClosed();
    public static native void onInterstitialVideoAdOpened();
    public static native void onRewardedVideoAdRewarded();
    public static native void onRewardedVideoAdClosed();
    public static native void onRewardedVideoAdOpened();

    /**
     * Only the opened, rewarded and closed events reach native code; a failed show is logged and
     * nothing is reported.
     */
    private static RewardedVideoListener sRewardedVideoListener = new RewardedVideoListener() {

        @Override
        public void onRewardedVideoAdOpened() {
            jniIronSource.onRewardedVideoAdOpened();
        }

        @Override
        public void onRewardedVideoAdStarted() {

        }

        @Override
        public void onRewardedVideoAdEnded() {

        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            jniIronSource.onRewardedVideoAdRewarded();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            jniIronSource.onRewardedVideoAdClosed();
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            sIsRewardedVideoAvailable = available;
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            Log.e(TAG, "IronSource error " + ironSourceError);
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {

        }
    };

    private static InterstitialListener sInterstitialListener = new InterstitialListener() {


        /**
         * Invoked when Interstitial Ad is ready to be shown after load function was called.
         */
        @Override
        public void onInterstitialAdReady() {

        }
        /**
         * invoked when there is no Interstitial Ad available after calling load function.
         */
        @Override
        public void onInterstitialAdLoadFailed(IronSourceError error) {
            Log.e(TAG, "IronSource error " + error);
        }

        /**
         * Invoked when the Interstitial Ad Unit is opened
         */
        @Override
        public void onInterstitialAdOpened() {
            jniIronSource.onInterstitialVideoAdOpened();
        }

        /*
         * Invoked when the ad is closed and the user is about to return to the application.
         */
        @Override
        public void onInterstitialAdClosed() {
            jniIronSource.onInterstitialVideoAdClosed();
            // Starts loading the next interstitial as soon as one closes, so one can be ready for
            // the next show. The empty placement is passed because requestInterstitial only loads.
            requestInterstitial("");
        }


        /**
         * Invoked when Interstitial ad failed to show.
         * @param error - An object which represents the reason of showInterstitial failure.
         */
        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {
            Log.e(TAG, "IronSource error " + error);
        }

        /*
         * Invoked when the end user clicked on the interstitial ad.
         */
        @Override
        public void onInterstitialAdClicked() {

        }

        @Override
        public void onInterstitialAdShowSucceeded() {

        }
    };

    /**
     * Runs on AsyncTask's shared executor, so init returns before the SDK is set up. Any exception
     * is printed, and setup stops at the step that threw.
     */
    public static void init()
    {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    Log.d(TAG, "initializing...");

                    // The advertising ID from PlatformInterface becomes the SDK user id.
                    String advertisingID = PlatformInterface.getAdvertisingID();

                    String appKey = CarFabricBox2D.sCurrentActivity.getString(R.string.supersonic_app_key);

                    Log.d(TAG, "appkey = " + appKey);

                    IronSource.setUserId(advertisingID);
                    IronSource.init(CarFabricBox2D.sCurrentActivity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);

                    IronSource.setRewardedVideoListener(sRewardedVideoListener);
                    IronSource.setInterstitialListener(sInterstitialListener);

                    IronSource.setAdaptersDebug(false);

                    // Asks the SDK to check its adapter and manifest integration against the
                    // current activity.
                    IntegrationHelper.validateIntegration(CarFabricBox2D.sCurrentActivity);

                    Log.d(TAG, "initialized");

                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void setUserParam(String key, String value)
    {
        sCustomParams.put(key, value);
        SupersonicConfig.getConfigObj().setRewardedVideoCustomParams(sCustomParams);

    }

    public static void requestInterstitial(String placement) {

        Log.d(TAG, "Request interstitial");

        // Loads only when no interstitial is ready, so a repeat request does not start a second
        // load.
        if(!IronSource.isInterstitialReady())
        {
            IronSource.loadInterstitial();
        }

    }

    public static void showInterstitial(String placement)
    {

        Log.d(TAG, "Showing interstitial");

        // When nothing is ready, the call starts a load instead, so it shows nothing and a later
        // call can show the loaded ad.
        if(IronSource.isInterstitialReady())
        {
            IronSource.showInterstitial(placement);
        }
        else
        {
            IronSource.loadInterstitial();
        }

    }


    public static void showRewardedVideo(String placement)
    {

        Log.d(TAG, "Showing reward video");

        // With no video available, nothing is shown and no native callback is made.
        if(IronSource.isRewardedVideoAvailable())
        {
            IronSource.showRewardedVideo(placement);
        }

    }

    public static boolean isInterstitialVideoAvailable()
    {

        return IronSource.isInterstitialReady();

    }

    public static boolean  isRewardedVideoAvailable()
    {

        return sIsRewardedVideoAvailable;

    }

    /**
     * The SDK needs the activity's lifecycle; both methods must be called from the matching
     * activity callbacks.
     */
    public static void onPause(Activity activity)
    {
        IronSource.onPause(activity);
    }


    public static void onResume(Activity activity)
    {
        IronSource.onResume(activity);
    }

}
