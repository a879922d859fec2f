/*
 * Stand-in for the billing helper's inventory (com.android.vending.util), which no package serves:
 * the purchases that the billing service owns.
 */
package com.android.vending.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory
{
    /**
     * Keeps duplicate skus; the helper's Inventory keeps one per sku.
     */
    private final List<Purchase> mPurchases = new ArrayList<Purchase>();

    void addPurchase(Purchase purchase)
    {
        mPurchases.add(purchase);
    }

    public List<Purchase> getAllPurchases()
    {
        return new ArrayList<Purchase>(mPurchases);
    }
}
