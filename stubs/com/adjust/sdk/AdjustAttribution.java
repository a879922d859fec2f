/*
 * Stand-in for Adjust's attribution (com.adjust.sdk), which no registry serves: where the install
 * came from.
 */
package com.adjust.sdk;

/**
 * Lacks the SDK's tracker, click label and adid fields.
 */
public class AdjustAttribution
{
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
}
