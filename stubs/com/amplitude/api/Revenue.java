/*
 * Stand-in for Amplitude's revenue event (com.amplitude.api), which no registry serves: product,
 * quantity, price, receipt and extra properties.
 */
package com.amplitude.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Revenue
{
    private final JSONObject properties = new JSONObject();

    private Revenue put(String key, Object value)
    {
        try
        {
            properties.put(key, value);
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public Revenue setProductId(String productId)
    {
        return put("$productId", productId);
    }

    /**
     * Without this call no quantity is sent; Amplitude's Revenue defaults it to 1.
     */
    public Revenue setQuantity(int quantity)
    {
        return put("$quantity", quantity);
    }

    public Revenue setPrice(double price)
    {
        return put("$price", price);
    }

    public Revenue setReceipt(String receipt, String receiptSignature)
    {
        return put("$receipt", receipt).put("$receiptSig", receiptSignature);
    }

    public Revenue setEventProperties(JSONObject eventProperties)
    {
        return put("event_properties", eventProperties);
    }

    JSONObject toJSONObject()
    {
        return properties;
    }
}
