/*
 * Stand-in for the in-app billing helper (com.android.vending.util), which no package serves. It
 * binds the Play Store's billing service, reports whether in-app items are supported there, and
 * reads the purchases that the service owns.
 */
package com.android.vending.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.List;

import org.json.JSONException;

public class IabHelper
{
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final Context mContext;
    private IInAppBillingService mService;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * The key is the one that purchases are signed with; the game checks them against it itself
     * (Security.verifyPurchase), so the inventory holds every owned purchase.
     */
    public IabHelper(Context context, String base64PublicKey)
    {
        mContext = context.getApplicationContext();
    }

    /**
     * Binds the billing service; the listener hears once whether it is bound and supports in-app
     * items.
     */
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        ServiceConnection connection = new ServiceConnection()
        {
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder)
            {
                // The Play Store's service runs in its own process, so asInterface here gives null
                // for it and setup ends as unavailable, where the helper would go on through a
                // proxy.
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null)
                {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                try
                {
                    int response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK)
                    {
                        listener.onIabSetupFinished(new IabResult(response, "In-app billing v3 is not supported."));
                        return;
                    }
                    mService = service;
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
                catch (RemoteException e)
                {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (!mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE))
        {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /** The in-app purchases that the service owns and that are not consumed yet. */
    public Inventory queryInventory() throws RemoteException, JSONException
    {
        if (mService == null)
        {
            throw new IllegalStateException("In-app billing is not set up.");
        }
        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = owned.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK)
        {
            // Errors come as IllegalStateException here; the helper throws IabException holding
            // the IabResult.
            throw new IllegalStateException(new IabResult(response, "Error refreshing inventory.").toString());
        }
        List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        Inventory inventory = new Inventory();
        // Only one page is read; the helper follows INAPP_CONTINUATION_TOKEN for more.
        for (int i = 0; i < data.size(); i++)
        {
            inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
        }
        return inventory;
    }
}
