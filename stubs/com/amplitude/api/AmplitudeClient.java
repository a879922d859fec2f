/*
 * Stand-in for Amplitude's client (com.amplitude.api), which no registry serves. It keeps the API
 * key, the user id and the settings it is given, and logs each event that it would send to
 * Amplitude's servers, with the user id it would carry.
 */
package com.amplitude.api;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class AmplitudeClient
{
    private static final String TAG = "Amplitude";

    private String apiKey;
    private String userId;
    private boolean trackingSessionEvents;

    public AmplitudeClient trackSessionEvents(boolean trackingSessionEvents)
    {
        this.trackingSessionEvents = trackingSessionEvents;
        return this;
    }

    public AmplitudeClient initialize(Context context, String apiKey)
    {
        this.apiKey = apiKey;
        Log.i(TAG, "Initialized with key " + apiKey + ", session events " + trackingSessionEvents);
        return this;
    }

    public AmplitudeClient enableForegroundTracking(Application application)
    {
        Log.d(TAG, "Foreground tracking for " + application.getPackageName());
        return this;
    }

    public AmplitudeClient setUserId(String userId)
    {
        this.userId = userId;
        return this;
    }

    /**
     * Sends the properties as they are; Amplitude wraps each one in a $set of an $identify event.
     */
    public void setUserProperties(JSONObject userProperties)
    {
        send("$identify", userProperties);
    }

    public void logEvent(String eventType, JSONObject eventProperties)
    {
        send(eventType, eventProperties);
    }

    /**
     * No check here; Amplitude drops a revenue without a price.
     */
    public void logRevenueV2(Revenue revenue)
    {
        send("revenue_amount", revenue.toJSONObject());
    }

    private void send(String eventType, JSONObject properties)
    {
        if (apiKey == null)
        {
            Log.e(TAG, "Not initialized: " + eventType + " dropped");
            return;
        }
        Log.i(TAG, "Send " + eventType + " for user " + userId + ": " + properties);
    }
}
