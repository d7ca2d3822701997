package com.ixveren.myav.billing.core;

import java.util.HashMap;
import java.util.Map;

/** Products found by a store query. It holds no purchases, so every product reads as unpaid. */
public class Inventory {
    Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

    public Purchase getPurchase(String sku) {
        return null;
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
