/*
 * Stand-in for IronSource's error (com.ironsource.mediationsdk.logger), which no registry serves.
 * The stand-in SDK makes one only when an interstitial is loaded before it was started for them.
 */
package com.ironsource.mediationsdk.logger;

/**
 * Empty here, while the real error carries an error code and a message.
 */
public class IronSourceError
{
}
