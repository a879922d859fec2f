/*
 * Stand-in for IronSource's integration check (com.ironsource.mediationsdk.integration), which no
 * registry serves. There are no ad network adapters to check; it logs that.
 */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper
{
    public static void validateIntegration(Activity activity)
    {
        // The real IronSource helper checks each adapter's setup; this stub only logs one line.
        Log.i("IntegrationHelper", "No ad network adapters to validate");
    }
}
