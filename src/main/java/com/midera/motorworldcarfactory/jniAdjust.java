/*
 * Bridges the Adjust SDK for the app. onCreate configures Adjust for the production environment
 * with verbose logging, using the app token from a string resource, and registers a listener for
 * attribution changes. Attribution from that listener and from retreiveAttributions both passes
 * through setAttributions, which turns null fields into empty strings before handing them to the
 * native setAttributionDataJNI. Events are tracked by token, and purchases also carry revenue in
 * USD.
 */
package com.midera.motorworldcarfactory;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;

import java.util.Locale;

public class jniAdjust
{
    private static final String TAG = "jniAdjust";

    /**
     * Kept empty; all setup happens in onCreate.
     */
    public static void init()
    {
    }

    public static void onCreate()
    {
        String appToken = CarFabricBox2D.sCurrentActivity.getString(R.string.adjust_id);
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(CarFabricBox2D.sCurrentActivity, appToken, environment);

        config.setLogLevel(LogLevel.VERBOSE);

        config.setOnAttributionChangedListener(new OnAttributionChangedListener()
        {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution)
            {
                jniAdjust.setAttributions(attribution);
            }
        });

        Adjust.onCreate(config);
    }

    public static void retreiveAttributions()
    {
        // The SDK may not have attribution yet; then nothing is forwarded and the listener set up
        // in onCreate delivers it later.
        AdjustAttribution attribution = Adjust.getAttribution();
        if (attribution != null)
        {
            setAttributions(attribution);
        }
    }

    public static void setAttributions(AdjustAttribution pAttributions)
    {
        // Every field is turned into a non-null string so the native side always gets four
        // strings.
        String network = pAttributions.network == null ? "" : pAttributions.network;
        String adgroup = pAttributions.adgroup == null ? "" : pAttributions.adgroup;
        String campaign = pAttributions.campaign == null ? "" : pAttributions.campaign;
        String creative = pAttributions.creative == null ? "" : pAttributions.creative;

        Log.d(TAG, String.format(Locale.getDefault(), "network=%s, adgroup=%s, campaign=%s, creative=%s", network, adgroup, campaign, creative));

        setAttributionDataJNI(network, adgroup, campaign, creative);
    }

    public static void reportEvent(String pEventToken)
    {
        AdjustEvent event = new AdjustEvent(pEventToken);
        Adjust.trackEvent(event);
    }

    public static void reportPurchase(String pEventToken, double pPrice)
    {
        AdjustEvent event = new AdjustEvent(pEventToken);
        // The price is always sent as USD, whatever currency the purchase used.
        event.setRevenue(pPrice, "USD");
        Adjust.trackEvent(event);
    }

    public static native void setAttributionDataJNI(String pNetwork, String pAdgroup, String pCampaign, String pCreative);
}
