/*
 * Offers a static init that only writes one debug line under the class's tag and does nothing
 * else.
 */
package com.midera.motorworldcarfactory;

import android.util.Log;

/**
 * Bridge to the Everyplay recording service, which is gone; its init is all that is still called.
 */
public class jniEveryplay
{
    private static final String TAG = "jniEveryplay";

    public static void init()
    {
        Log.d(TAG, "init");
    }
}
