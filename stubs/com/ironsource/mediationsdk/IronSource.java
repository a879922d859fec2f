/*
 * Stand-in for the IronSource ad mediation SDK (com.ironsource.mediationsdk), which no registry
 * serves. Its ads are blank: once the SDK is started for a unit, an interstitial loads at once
 * when asked (else its load fails) and a rewarded video is ready; showing either makes the
 * listener calls that an ad makes as it opens, rewards and closes. Listener calls come on the
 * main thread.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;

public class IronSource
{
    private static final String TAG = "IronSource";

    public enum AD_UNIT
    {
        REWARDED_VIDEO, INTERSTITIAL
    }

    private static RewardedVideoListener sRewardedVideoListener;
    private static InterstitialListener sInterstitialListener;
    private static boolean sInterstitialStarted;
    private static boolean sInterstitialReady;
    private static boolean sRewardedVideoAvailable;

    private static void post(Runnable callback)
    {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static void setUserId(String userId)
    {
        Log.d(TAG, "User id " + userId);
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits)
    {
        Log.i(TAG, "Init with app key " + appKey + " for " + Arrays.toString(adUnits));
        sInterstitialStarted = Arrays.asList(adUnits).contains(AD_UNIT.INTERSTITIAL);
        if (Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO))
        {
            post(new Runnable()
            {
                public void run()
                {
                    sRewardedVideoAvailable = true;
                    if (sRewardedVideoListener != null) sRewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
                }
            });
        }
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener)
    {
        sRewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener)
    {
        sInterstitialListener = listener;
    }

    public static void setAdaptersDebug(boolean enabled)
    {
        Log.d(TAG, "Adapters debug " + enabled);
    }

    public static boolean isInterstitialReady()
    {
        return sInterstitialReady;
    }

    public static void loadInterstitial()
    {
        post(new Runnable()
        {
            public void run()
            {
                if (!sInterstitialStarted)
                {
                    if (sInterstitialListener != null) sInterstitialListener.onInterstitialAdLoadFailed(new IronSourceError());
                    return;
                }
                sInterstitialReady = true;
                if (sInterstitialListener != null) sInterstitialListener.onInterstitialAdReady();
            }
        });
    }

    public static void showInterstitial(final String placementName)
    {
        post(new Runnable()
        {
            public void run()
            {
                // Nothing happens when not ready; IronSource calls onInterstitialAdShowFailed
                // instead.
                if (!sInterstitialReady || sInterstitialListener == null) return;
                Log.i(TAG, "Interstitial shown for " + placementName);
                sInterstitialReady = false;
                sInterstitialListener.onInterstitialAdOpened();
                sInterstitialListener.onInterstitialAdShowSucceeded();
                sInterstitialListener.onInterstitialAdClosed();
            }
        });
    }

    public static boolean isRewardedVideoAvailable()
    {
        return sRewardedVideoAvailable;
    }

    public static void showRewardedVideo(final String placementName)
    {
        post(new Runnable()
        {
            public void run()
            {
                // Nothing happens when unavailable; IronSource calls onRewardedVideoAdShowFailed
                // instead.
                if (!sRewardedVideoAvailable || sRewardedVideoListener == null) return;
                Log.i(TAG, "Rewarded video shown for " + placementName);
                // Availability stays true after a show here; IronSource reports it false while it
                // loads the next video.
                sRewardedVideoListener.onRewardedVideoAdOpened();
                sRewardedVideoListener.onRewardedVideoAdStarted();
                sRewardedVideoListener.onRewardedVideoAdEnded();
                // Rewarded always comes before Closed here; IronSource may call them in either
                // order.
                sRewardedVideoListener.onRewardedVideoAdRewarded(new Placement());
                sRewardedVideoListener.onRewardedVideoAdClosed();
            }
        });
    }

    public static void onResume(Activity activity)
    {
        Log.d(TAG, "Resumed");
    }

    public static void onPause(Activity activity)
    {
        Log.d(TAG, "Paused");
    }
}
