/*
 * Stand-in for IronSource's Supersonic adapter config (com.ironsource.adapters.supersonicads),
 * which no registry serves: it keeps the custom parameters that rewarded videos carry.
 */
package com.ironsource.adapters.supersonicads;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SupersonicConfig
{
    private static final SupersonicConfig sConfig = new SupersonicConfig();

    private final Map<String, String> mRewardedVideoCustomParams = new HashMap<String, String>();

    public static SupersonicConfig getConfigObj()
    {
        return sConfig;
    }

    public void setRewardedVideoCustomParams(Map<String, String> params)
    {
        mRewardedVideoCustomParams.clear();
        mRewardedVideoCustomParams.putAll(params);
        Log.d("SupersonicConfig", "Rewarded video custom params " + mRewardedVideoCustomParams);
    }
}
