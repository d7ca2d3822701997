// Stand-in for the app store's billing service: it always answers unpaid (no purchases).
package com.ixveren.myav.billing.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchase(BillingResult result, Purchase purchase);
    }

    /** The key is not needed: no store reply is ever verified. */
    public BillingClient(Context context, String base64Key) {
    }

    public void startSetup(SetupFinishedListener listener) {
        listener.onSetupFinished(new BillingResult(0, "Setup successful."));
    }

    /** Answers on the UI thread with an inventory that holds no purchases. */
    public void queryInventoryAsync(final QueryInventoryListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), new Inventory());
            }
        });
    }

    /** Lists the requested products (title = product id, no price) and no purchases. */
    public Inventory queryInventory(boolean details, List<String> inappSkus, List<String> subsSkus) throws BillingException {
        Inventory inventory = new Inventory();
        if (details) {
            List<String> skus = new ArrayList<String>(inappSkus);
            skus.addAll(subsSkus);
            for (String sku : skus) {
                inventory.skuDetails.put(sku, new SkuDetails("", sku, ""));
            }
        }
        return inventory;
    }

    /** Nothing to set up: there is no store connection. */
    public void configure(int a, int b, Object c) {
    }

    /** The purchase flow always ends as cancelled by the user, with no purchase. */
    public void launchPurchase(Activity activity, String sku, int requestCode, PurchaseListener listener, String extraData) {
        listener.onPurchase(new BillingResult(1, "User canceled."), null);
    }

    /** Nothing to release: there is no store connection. */
    public void release() {
    }
}
