/*
 * Stand-in for the Google Play billing client's inventory of owned purchases.
 */
package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

    private final List<Purchase> purchases = new ArrayList<>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }
}
