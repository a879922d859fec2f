/*
 * Stand-in for IronSource's error (com.ironsource.mediationsdk.logger), which no registry serves.
 * The blank ads of the stand-in SDK never fail, so none is made.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError
{
}
