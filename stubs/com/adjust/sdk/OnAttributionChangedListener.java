/*
 * Stand-in for Adjust's attribution listener (com.adjust.sdk), which no registry serves.
 */
package com.adjust.sdk;

public interface OnAttributionChangedListener
{
    void onAttributionChanged(AdjustAttribution attribution);
}
