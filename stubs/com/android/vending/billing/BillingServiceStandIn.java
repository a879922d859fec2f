/*
 * Stand-in for the Play Store's billing service, which cannot be had here. It answers unpaid: it
 * lists no product and owns no purchase until a test's own call adds one (addProduct,
 * addPurchase), and it gives no buy intent, so nothing can be bought through it. Consuming a
 * purchase that it owns removes it.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingServiceStandIn extends IInAppBillingService.Stub
{
    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_DEVELOPER_ERROR = 5;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Product details as the service sends them (JSON), by productId, in the order added. */
    private final Map<String, String> products = new LinkedHashMap<String, String>();
    /** Owned purchases by purchaseToken: productId, purchase JSON and signature. */
    private final Map<String, String[]> purchases = new LinkedHashMap<String, String[]>();

    public synchronized void addProduct(String skuDetailsJson) throws JSONException
    {
        products.put(new JSONObject(skuDetailsJson).getString("productId"), skuDetailsJson);
    }

    public synchronized void addPurchase(String purchaseJson, String signature) throws JSONException
    {
        JSONObject purchase = new JSONObject(purchaseJson);
        purchases.put(purchase.getString("purchaseToken"), new String[] { purchase.getString("productId"), purchaseJson, signature });
    }

    private static boolean supported(int apiVersion, String type)
    {
        // Only inapp here; the Play Store's service also answers for subs at version 3.
        return apiVersion >= 3 && "inapp".equals(type);
    }

    private static Bundle response(int code)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type)
    {
        return supported(apiVersion, type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
    {
        List<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (!supported(apiVersion, type))
        {
            return response(RESULT_BILLING_UNAVAILABLE);
        }
        if (skus == null)
        {
            return response(RESULT_DEVELOPER_ERROR);
        }
        ArrayList<String> details = new ArrayList<String>();
        for (Map.Entry<String, String> product : products.entrySet())
        {
            if (skus.contains(product.getKey()))
            {
                details.add(product.getValue());
            }
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        // Unpaid: there is no store to pay in, so no BUY_INTENT.
        return response(RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        if (!supported(apiVersion, type))
        {
            return response(RESULT_BILLING_UNAVAILABLE);
        }
        // All owned purchases come in one answer with no INAPP_CONTINUATION_TOKEN, where the Play
        // Store's service may split a long list over calls.
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : purchases.values())
        {
            skus.add(purchase[0]);
            data.add(purchase[1]);
            signatures.add(purchase[2]);
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
    {
        return purchases.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
