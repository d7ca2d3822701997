// Part of the billing stand-in (see BillingClient): a purchase the store holds.
package com.ixveren.myav.billing.core;

/** One purchase of a product; state 0 means purchased. */
public class Purchase {
    String sku;
    int purchaseState;

    public Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getSku() {
        return sku;
    }
}
