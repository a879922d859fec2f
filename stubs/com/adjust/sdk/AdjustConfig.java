/*
 * Stand-in for Adjust's config (com.adjust.sdk), which no registry serves: the app token, the
 * environment, the log level and the attribution listener.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig
{
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    final String environment;
    LogLevel logLevel = LogLevel.INFO;
    OnAttributionChangedListener listener;

    /**
     * The context is ignored here, while the SDK's config keeps it.
     */
    public AdjustConfig(Context context, String appToken, String environment)
    {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel)
    {
        this.logLevel = logLevel;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener)
    {
        this.listener = listener;
    }

    @Override
    public String toString()
    {
        return "appToken=" + appToken + ", environment=" + environment + ", logLevel=" + logLevel;
    }
}
