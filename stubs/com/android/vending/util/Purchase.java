/*
 * Stand-in for the billing helper's purchase (com.android.vending.util), which no package serves:
 * one purchase as the billing service reports it, its JSON and the signature of that JSON.
 */
package com.android.vending.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
    {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Only productId is read; the helper's Purchase also reads order id, token and state.
        mSku = new JSONObject(jsonPurchaseInfo).optString("productId");
    }

    public String getSku()
    {
        return mSku;
    }

    public String getOriginalJson()
    {
        return mOriginalJson;
    }

    public String getSignature()
    {
        return mSignature;
    }
}
