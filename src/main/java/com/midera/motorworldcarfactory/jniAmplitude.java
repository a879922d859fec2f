/*
 * Bridges Amplitude analytics. init turns on session events before initializing with the given API
 * key and turns on foreground tracking on the application. setUserProperties also takes a "userId"
 * entry as the user id, and reportEvent logs named events with JSON data. reportPurchase logs
 * revenue of quantity one with the receipt and its signature attached. endSession and startSession
 * are empty.
 */
package com.midera.motorworldcarfactory;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Revenue;
import com.android.vending.util.PublicKeyObfuscator;

import org.json.JSONException;
import org.json.JSONObject;

public class jniAmplitude
{
    public static void init(String pApiKey)
    {
        Amplitude.getInstance().trackSessionEvents(true);
        Amplitude.getInstance().initialize(CarFabricBox2D.sCurrentActivity, pApiKey).enableForegroundTracking(CarFabricBox2D.sCurrentActivity.getApplication());
    }

    public static void setUserProperties(JSONObject pUserProperties)
    {
        // The userId is set only when the key is present; the whole object, userId included, is
        // still passed on as user properties.
        if(pUserProperties != null && pUserProperties.has("userId"))
        {
            try
            {
                Amplitude.getInstance().setUserId(pUserProperties.getString("userId"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        Amplitude.getInstance().setUserProperties(pUserProperties);
    }

    public static void reportEvent(String pEventToken, JSONObject pData)
    {
        Amplitude.getInstance().logEvent(pEventToken, pData);
    }

    public static void reportPurchase(String pEventToken, double pPrice, String purchaseData, String dataSignature)
    {
        // A value derived from the base64key string resource is attached to the revenue event
        // under GOOGLE_PLAY_KEY.
        String googlePlay = PublicKeyObfuscator.deObfuscate(CarFabricBox2D.sCurrentActivity.getString(R.string.base64key));
        JSONObject eventProperties = new JSONObject();
        try
        {
            eventProperties.put("GOOGLE_PLAY_KEY", googlePlay);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Revenue revenue = new Revenue();
        revenue.setProductId(pEventToken);
        // Each call records a single unit at the given price, with the purchase data and signature
        // as the receipt.
        revenue.setQuantity(1);
        revenue.setPrice(pPrice);
        revenue.setReceipt(purchaseData, dataSignature);
        revenue.setEventProperties(eventProperties);

        Amplitude.getInstance().logRevenueV2(revenue);
    }

    public static void endSession()
    {
    }

    public static void startSession()
    {
    }
}
