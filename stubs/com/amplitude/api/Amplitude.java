/*
 * Stand-in for the Amplitude analytics SDK (com.amplitude.api), which no registry serves: the
 * shared client.
 */
package com.amplitude.api;

public class Amplitude
{
    private static final AmplitudeClient sInstance = new AmplitudeClient();

    public static AmplitudeClient getInstance()
    {
        return sInstance;
    }
}
