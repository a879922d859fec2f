/*
 * Bridges native code to Google Play in-app billing through the bound IInAppBillingService, using
 * billing API version 3. getItemsJNI binds the service and waits on a background thread until
 * mServiceConn stores the binder in mService. It then queries details for a fixed list of product
 * IDs from resources and returns them as JSON objects. createTransactionJNI launches the purchase
 * flow and saves the native callback, which onTransactionFinished later reports to once and
 * clears. Consuming, replaying owned purchases and checking signatures are separate entry points.
 * createTransactionJNI and finishTransactionJNI use mService directly, so getItemsJNI must have
 * connected the service first.
 */
package com.midera.motorworldcarfactory;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.util.Inventory;
import com.android.vending.util.PublicKeyObfuscator;
import com.android.vending.util.Purchase;
import com.android.vending.util.Security;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class jniOB {

	final static String TAG_NAME = "jniOB";
    /**
     * Null until onServiceConnected runs, and null again after a disconnect. A null value in
     * createTransactionJNI or finishTransactionJNI ends in their catch blocks.
     */
    static IInAppBillingService mService;
	/**
	 * 0 means no purchase is pending. Only one can be pending, and a second createTransactionJNI
	 * overwrites the stored callback.
	 */
	static long transactionCallback;


    /**
     * These three entry points only log; binding to the billing service happens in getItemsJNI.
     */
    public static void initialiseJNI(long c, long p)
    {

        Log.d(TAG_NAME, "initialiseJNI");

    }

    public static void onResumeJNI()
    {

        Log.d(TAG_NAME, "onResumeJNI");

    }

    public static void onPauseJNI()
    {

        Log.d(TAG_NAME, "onPauseJNI");

    }


    public static void getItemsJNI(final long callback)
    {

        Log.d(TAG_NAME, "getItemsJNI 1");

        // The explicit package limits the bind intent to the Play Store app; bindService needs an
        // explicit intent on Android 5.0 and later.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        final Context context = CarFabricBox2D.sCurrentActivity.getApplicationContext();
        // If binding fails, the method returns without calling onCompleteGetItemsJNI, so native
        // code gets no reply for this callback.
        boolean success = context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        if(!success)
        {
            Log.e(TAG_NAME, "Cannot bind to the billing service");
            return;
        }

        Log.d(TAG_NAME, "getItemsJNI 2");

        // The wait runs off the main thread because onServiceConnected is delivered on the main
        // thread; blocking that thread here would stop mService from ever being set.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                try
                {
                    Log.d(TAG_NAME, "Waiting for the service");

                    // Polls every 10 ms with no time limit. If the sleep is interrupted, the loop
                    // exits with mService possibly null. The getSkuDetails call below then throws,
                    // the catch handles it, and an empty array is reported.
                    while (mService == null)
                    {
                        Thread.sleep(10);
                    }

                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                Log.d(TAG_NAME, "getItemsJNI 3");

                // Seventeen product IDs from string resources: six cash packs (1 to 6) and eleven
                // special offers (0 to 10).
                ArrayList<String> skuList = new ArrayList<String>();

                skuList.add(context.getString(R.string.cashpack1));
                skuList.add(context.getString(R.string.cashpack2));
                skuList.add(context.getString(R.string.cashpack3));
                skuList.add(context.getString(R.string.cashpack4));
                skuList.add(context.getString(R.string.cashpack5));
                skuList.add(context.getString(R.string.cashpack6));
                skuList.add(context.getString(R.string.specialoffer0));
                skuList.add(context.getString(R.string.specialoffer1));
                skuList.add(context.getString(R.string.specialoffer2));
                skuList.add(context.getString(R.string.specialoffer3));
                skuList.add(context.getString(R.string.specialoffer4));
                skuList.add(context.getString(R.string.specialoffer5));
                skuList.add(context.getString(R.string.specialoffer6));
                skuList.add(context.getString(R.string.specialoffer7));
                skuList.add(context.getString(R.string.specialoffer8));
                skuList.add(context.getString(R.string.specialoffer9));
                skuList.add(context.getString(R.string.specialoffer10));


                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                ArrayList<JSONObject> items = new ArrayList<JSONObject>();

                try {

                    Log.d(TAG_NAME, "getItemsJNI 4");


                    // 3 is the billing API version, and "inapp" is the type for one-time products.
                    Bundle skuDetails = mService.getSkuDetails(3, CarFabricBox2D.sCurrentActivity.getPackageName(), "inapp", querySkus);

                    Log.d(TAG_NAME, "getItemsJNI 5");

                    int response = skuDetails.getInt("RESPONSE_CODE");

                    Log.v(TAG_NAME, "getItemsJNI response = " + response);

                    // Code 0 is the billing success result; any other code leaves items empty, and
                    // the callback still runs.
                    if (response == 0) {

                        ArrayList<String> responseList
                                = skuDetails.getStringArrayList("DETAILS_LIST");

                        Log.v(TAG_NAME, "getItemsJNI responseList.size() = " + responseList.size());

                        // Each DETAILS_LIST entry is a JSON string. An entry that fails to parse
                        // is skipped, and the rest are still reported.
                        for (String responseStr : responseList) {

                            try {
                                items.add(new JSONObject(responseStr));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.d(TAG_NAME, "getItemsJNI JSONException : " + e.getLocalizedMessage());
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    Log.d(TAG_NAME, "getItemsJNI Exception : " + e.getLocalizedMessage());

                }

                // Reached after any failure inside the task, so native code gets an empty array
                // rather than no reply.
                onCompleteGetItemsJNI(callback, items.toArray());

            }
        });


    }

    /**
     * item must be a JSONObject, as produced by getItemsJNI, with a "productId" key; a fixed
     * developer payload string goes with the request.
     */
    public static void createTransactionJNI(final Object item, int quantity, final String msg, final long cb)
    {

        try {

            JSONObject jsonItem = (JSONObject)item;

            Bundle buyIntentBundle = mService.getBuyIntent(3, CarFabricBox2D.sCurrentActivity.getPackageName(), jsonItem.getString("productId"), "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");

            Intent emptyIntent = new Intent();

            // Stored before the branch below, so a failure there reaches cb through
            // onTransactionFinished(false, null, "").
            transactionCallback = cb;
            // BUY_INTENT is null when the service could not create a purchase flow for this
            // product.
            final PendingIntent pi = buyIntentBundle.getParcelable("BUY_INTENT");

            if(pi != null) {
                // Request code 1001 marks this flow when the result comes back to the activity;
                // the three zeros are the flag mask, the flag values and the extra flags.
                CarFabricBox2D.sCurrentActivity.startIntentSenderForResult(
                        pi.getIntentSender(),
                        1001,
                        emptyIntent,
                        0,
                        0,
                        0);
            }
            else
            {
                onTransactionFinished(false, null, "");
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
            onTransactionFinished(false, null, "");
        }


    }

    /**
     * Reports only while a callback is pending and clears it afterwards, so repeat calls do
     * nothing. A null jsonString reports failure whatever success says. Example: success true with
     * JSON {"orderId":"A1"} reports (true, "A1", json, receipt). JSON without orderId reports an
     * empty orderId. Malformed JSON reports failure with empty strings.
     */
    public static void onTransactionFinished(boolean success, String jsonString, String receipt)
    {

        Log.v(TAG_NAME, "onTransactionFinished");

        if (transactionCallback != 0)
        {
            try {

                if(jsonString == null)
                {

                    onCompleteCreateTransactionJNI(false, "", "", "" ,transactionCallback);

                }
                else {
                    JSONObject jsonData;
                    jsonData = new JSONObject(jsonString);

                    String orderId = "";

                    if (jsonData.has("orderId")) {
                        orderId = jsonData.getString("orderId");
                    }

                    if (receipt == null) {
                        receipt = "";
                    }

                    // receipt goes in the native signature argument; null is turned into an empty
                    // string first.
                    onCompleteCreateTransactionJNI(success, orderId, jsonString, receipt, transactionCallback);
                }


            } catch (JSONException e) {
                e.printStackTrace();
                onCompleteCreateTransactionJNI(false, "", "", "", transactionCallback);
            }

            transactionCallback = 0;
        }


    }

    /**
     * Consuming by purchaseToken lets a one-time item be bought again. The returned response code
     * is not read, and exceptions are only printed.
     */
    public static void finishTransactionJNI(String transactionString)
    {

        try {
            JSONObject jsonData = new JSONObject(transactionString);
            mService.consumePurchase(3, CarFabricBox2D.sCurrentActivity.getPackageName(), jsonData.getString("purchaseToken"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Queries owned purchases through the activity's mHelper on the calling thread and sends each
     * one to native code separately, all with the same callback. An exception stops the loop, and
     * later purchases are not reported.
     */
    public static void retrieveUncompletedPurchasesJNI(final long callback)
    {

        try {

            Inventory inventory = CarFabricBox2D.sCurrentActivity.mHelper.queryInventory();

            List<Purchase> purchaseList = inventory.getAllPurchases();

            for(Purchase purchase : purchaseList)
            {
                Log.d(TAG_NAME, "purchase to complete " + purchase.getSku());

                String purchasStr = purchase.getOriginalJson();
                JSONObject jsonData = new JSONObject(purchasStr);

                // optString returns an empty string for a missing key rather than null, so an
                // absent orderId or productId still passes the null check below.
                String orderId = jsonData.optString("orderId");

                String productID = jsonData.optString("productId");

                String signature = purchase.getSignature();


                if(purchasStr != null && orderId != null && productID != null && signature != null) {

                    onRetrieveUncompletedPurchasesJNI(orderId, productID, purchasStr, signature, callback);

                }

            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Returns false when the signature does not verify and also when verification throws.
     */
    public static boolean validatePurchaseJNI(String transaction, String signature)
    {

        String base64Key = PublicKeyObfuscator.deObfuscate(CarFabricBox2D.sCurrentActivity.getString(R.string.base64key));

        boolean verified = false;
        try
        {
            verified = Security.verifyPurchase(base64Key, transaction, signature);
            return verified;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean isSandboxJNI()
    {

        return true;

    }

    public static native void onCompleteInitialiseJNI(long c);
    public static native void onCompleteGetItemsJNI(long c, Object[] items);
    public static native void onCompleteCreateTransactionJNI(boolean success, String orderId, String jsonData, String signature, long callback);
    public static native void onRetrieveUncompletedPurchasesJNI(String orderId, String productID, String transaction, String signature, long callback);


    /**
     * Both callbacks run on the main thread; onServiceConnected wraps the binder and sets the
     * mService that getItemsJNI's background loop is polling for.
     */
    static ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG_NAME, "onServiceDisconnected");
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG_NAME, "onServiceConnected");
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

}
