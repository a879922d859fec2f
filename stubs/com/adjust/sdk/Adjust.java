/*
 * Stand-in for the Adjust attribution SDK (com.adjust.sdk), which no registry serves. It keeps the
 * config it is started with and logs what it would send to Adjust's servers. It has no attribution
 * until one is handed to it (receiveAttribution, as the server's answer would be), which then goes
 * to the config's listener.
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust
{
    private static final String TAG = "Adjust";

    private static AdjustConfig sConfig;
    private static AdjustAttribution sAttribution;

    public static void onCreate(AdjustConfig config)
    {
        // Any config is kept without checks, while the SDK refuses one that is not valid.
        sConfig = config;
        Log.i(TAG, "Started: " + config);
    }

    public static void onResume()
    {
        Log.d(TAG, "Session resumed");
    }

    public static void onPause()
    {
        Log.d(TAG, "Session paused");
    }

    public static void trackEvent(AdjustEvent event)
    {
        Log.i(TAG, "Track " + event);
    }

    public static AdjustAttribution getAttribution()
    {
        return sAttribution;
    }

    /** An attribution from the server: it becomes the current one and goes to the listener. */
    public static void receiveAttribution(AdjustAttribution attribution)
    {
        sAttribution = attribution;
        if (sConfig != null && sConfig.listener != null)
        {
            sConfig.listener.onAttributionChanged(attribution);
        }
    }
}
