/*
 * Exercises the game's purchase flow through jniOB against a BillingServiceStandIn that bind()
 * makes reachable through the billing intent. Each test binds its own service object before
 * launch, because setup happens as the activity starts. Item queries are awaited because their
 * answers come after the call returns, while purchase results arrive through onActivityResult. The
 * callback number given to each JNI method comes back as the last argument of the game call, so
 * each assertion can tell one request's answer from another's.
 */
package com.midera.motorworldcarfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.BillingServiceStandIn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Billing through the Play Store's billing service, here its stand-in, bound by each test. */
public class BillingTest extends GameTest
{
    /**
     * The intent action used for binding; together with the vending package in bind(), it selects
     * the service that the shadow application hands back.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"productId\":\"cashpack1\",\"purchaseToken\":\"token1\"}";

    /**
     * Shared default service with no overrides; tests add purchases to it before binding it.
     */
    private final BillingServiceStandIn store = new BillingServiceStandIn();

    private static void bind(BillingServiceStandIn service)
    {
        // Registers service as the binder that a bindService for exactly this intent connects to;
        // without it, setup fails and logs response 3, as the first test shows.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage("com.android.vending"), new ComponentName("com.android.vending", "BillingService"), service);
    }

    @Test
    public void setupSucceedsOnlyWithTheBillingServiceBound()
    {
        launch();
        assertTrue(logged("CarFabricBox2D", "Problem setting up in-app billing: IabResult: Billing service unavailable on device. (response: 3)"));
        // Destroys the activity and clears the log so the second launch is judged only by its own
        // lines, since the earlier failure message would otherwise still match.
        controller.pause().stop().destroy();
        ShadowLog.clear();

        bind(store);
        launch();
        assertTrue(logged("CarFabricBox2D", "Setup finished."));
        assertFalse(logged("CarFabricBox2D", "Problem setting up"));
    }

    @Test
    public void itemsAreTheServicesProductsForTheGamesSkusAsJson() throws Exception
    {
        final List<String> asked = new ArrayList<String>();
        BillingServiceStandIn service = new BillingServiceStandIn()
        {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus)
            {
                // Records every SKU the game asks about, then answers as the default service does.
                asked.addAll(skus.getStringArrayList("ITEM_ID_LIST"));
                return super.getSkuDetails(apiVersion, packageName, type, skus);
            }
        };
        service.addProduct("{\"productId\":\"cashpack1\",\"price\":\"$0.99\"}");
        // A product outside the game's SKU list, which the expected answer leaves out.
        service.addProduct("{\"productId\":\"elsewhere\",\"price\":\"$1.99\"}");
        bind(service);
        launch();
        jniOB.getItemsJNI(7);
        awaitGameCall("onCompleteGetItemsJNI(7, [{\"productId\":\"cashpack1\",\"price\":\"$0.99\"}])");
        // Across its getSkuDetails calls, the game asks for 17 SKUs in all.
        assertEquals(17, asked.size());
        assertTrue(asked.contains("cashpack6") && asked.contains("specialoffer10"));
    }

    @Test
    public void anErrorResponseGivesNoItems() throws Exception
    {
        BillingServiceStandIn failing = new BillingServiceStandIn()
        {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus)
            {
                Bundle error = super.getSkuDetails(apiVersion, packageName, type, skus);
                // Keeps the product list but sets response code 6, so the game has to go by the
                // code and not by the bundle's contents; the expected answer is an empty list.
                error.putInt("RESPONSE_CODE", 6);
                return error;
            }
        };
        failing.addProduct("{\"productId\":\"cashpack1\"}");
        bind(failing);
        launch();
        jniOB.getItemsJNI(8);
        awaitGameCall("onCompleteGetItemsJNI(8, [])");
    }

    @Test
    public void withoutTheServiceItemsAreNotAnswered() throws Exception
    {
        launch();
        // Makes any later bindService for the billing action fail; the game must then not answer
        // the items query at all, not even with an empty list.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BIND);
        jniOB.getItemsJNI(7);
        // Gives other threads time to post an answer, which idle() then runs, so a late answer
        // would still be caught.
        Thread.sleep(100);
        idle();
        assertFalse(gameCalls().toString().contains("onCompleteGetItemsJNI"));
    }

    @Test
    public void anUnpaidPurchaseFailsAtOnce() throws Exception
    {
        bind(store);
        launch();
        jniOB.getItemsJNI(1);
        // The items answer shows that the service is connected before the purchase is tried.
        awaitGameCall("onCompleteGetItemsJNI(1, [])");

        jniOB.createTransactionJNI(new JSONObject("{\"productId\":\"cashpack1\"}"), 1, "", 9);
        // Without an overridden getBuyIntent, the purchase ends within the same call: success is
        // false, order, data and signature are empty, and the callback is 9.
        assertTrue(gameCalls().contains("onCompleteCreateTransactionJNI(false, , , , 9)"));
    }

    @Test
    public void thePurchaseResultEndsThePendingPurchaseOnce() throws Exception
    {
        bind(new BillingServiceStandIn()
        {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload)
            {
                Bundle buy = new Bundle();
                buy.putInt("RESPONSE_CODE", 0);
                buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("buy " + sku), 0));
                return buy;
            }
        });
        launch();
        jniOB.getItemsJNI(1);
        awaitGameCall("onCompleteGetItemsJNI(1, [])");

        jniOB.createTransactionJNI(new JSONObject("{\"productId\":\"cashpack1\"}"), 1, "", 9);
        // The buy intent is started for result with request code 1001, and the results below reuse
        // that code.
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        Intent paid = new Intent().putExtra("INAPP_PURCHASE_DATA", PURCHASE).putExtra("INAPP_DATA_SIGNATURE", "c2ln");
        activity.onActivityResult(1001, Activity.RESULT_OK, paid);
        // The same result delivered twice must not report a second success, because the first
        // result ends the pending purchase.
        activity.onActivityResult(1001, Activity.RESULT_OK, paid);
        // The success call carries the order id, the purchase JSON as given, its signature and
        // callback 9.
        String success = "onCompleteCreateTransactionJNI(true, GPA.1, " + PURCHASE + ", c2ln, 9)";
        assertEquals(1, gameCalls().stream().filter(success::equals).count());

        jniOB.createTransactionJNI(new JSONObject("{\"productId\":\"cashpack2\"}"), 1, "", 10);
        // A cancelled result ends the second purchase as failed with callback 10.
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
        assertTrue(gameCalls().contains("onCompleteCreateTransactionJNI(false, , , , 10)"));
    }

    @Test
    public void ownedPurchasesAreReportedUntilConsumed() throws Exception
    {
        // An owned, unconsumed purchase and its signature, present before the game connects.
        store.addPurchase(PURCHASE, "c2ln");
        bind(store);
        launch();
        // Answered within the call, with order id, product id, purchase data, signature and
        // callback 3.
        jniOB.retrieveUncompletedPurchasesJNI(3);
        assertTrue(gameCalls().contains("onRetrieveUncompletedPurchasesJNI(GPA.1, cashpack1, " + PURCHASE + ", c2ln, 3)"));

        // Awaiting an items answer shows that the connection is up before the purchase is
        // consumed.
        jniOB.getItemsJNI(1);
        awaitGameCall("onCompleteGetItemsJNI(1, [])");
        // Consumes the purchase identified by its JSON, so the next query no longer lists it.
        jniOB.finishTransactionJNI(PURCHASE);
        jniOB.retrieveUncompletedPurchasesJNI(4);
        assertFalse(gameCalls().toString().contains("onRetrieveUncompletedPurchasesJNI(GPA.1, cashpack1, " + PURCHASE + ", c2ln, 4)"));
    }

    @Test
    public void noPurchaseValidatesWithoutTheShippedKey()
    {
        launch();
        assertEquals("", activity.getString(R.string.base64key));
        assertFalse(jniOB.validatePurchaseJNI(PURCHASE, "c2ln"));
    }

    @Test
    public void destroyUnbindsTheBoundService() throws Exception
    {
        bind(store);
        launch();
        jniOB.getItemsJNI(1);
        awaitGameCall("onCompleteGetItemsJNI(1, [])");

        controller.pause().stop().destroy();
        // Destroy must pass the very connection object the game bound with to unbindService.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(jniOB.mServiceConn));
    }
}
