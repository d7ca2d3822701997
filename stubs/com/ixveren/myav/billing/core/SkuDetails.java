// Part of the billing stand-in (see BillingClient): a product as the store lists it.
package com.ixveren.myav.billing.core;

/** Price, title and description of one product. */
public class SkuDetails {
    String price;
    String title;
    String description;

    public SkuDetails(String price, String title, String description) {
        this.price = price;
        this.title = title;
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
