/*
 * Stand-in for Adjust's event (com.adjust.sdk), which no registry serves: an event token and,
 * for a purchase, its revenue.
 */
package com.adjust.sdk;

public class AdjustEvent
{
    private final String eventToken;
    private Double revenue;
    private String currency;

    /**
     * The token is not checked, while the SDK's event rejects invalid ones.
     */
    public AdjustEvent(String eventToken)
    {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency)
    {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString()
    {
        return "event " + eventToken + (revenue == null ? "" : ", revenue " + revenue + " " + currency);
    }
}
