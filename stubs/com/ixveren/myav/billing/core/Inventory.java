// Part of the billing stand-in (see BillingClient): what a store query found.
package com.ixveren.myav.billing.core;

import java.util.HashMap;
import java.util.Map;

/** Purchases and product details found by a store query. */
public class Inventory {
    Map<String, Purchase> purchases = new HashMap<String, Purchase>();
    Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
