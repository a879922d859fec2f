/*
 * Stand-in for IronSource's ad placement (com.ironsource.mediationsdk.model), which no registry
 * serves: the placement that a reward is given for.
 */
package com.ironsource.mediationsdk.model;

/**
 * Empty here, while the real placement carries its name and its reward's name and amount.
 */
public class Placement
{
}
