// Stand-in for the app store's billing service (not rebuilt): it answers unpaid. Setup succeeds,
// queries find no purchases and list the products of products.txt next to this file, and every
// purchase flow ends unfinished. Only tests can give it purchases (see owned).
package com.ixveren.myav.billing.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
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

    /** The user's purchases: none. Nothing here adds any; tests fill it through their own code. */
    static final List<Purchase> owned = new ArrayList<Purchase>();

    /** The key is not used: there is no store reply to verify. */
    public BillingClient(Context context, String base64Key) {
    }

    public void startSetup(SetupFinishedListener listener) {
        listener.onSetupFinished(new BillingResult(0, "Setup successful."));
    }

    /** Answers on the UI thread with the user's purchases. */
    public void queryInventoryAsync(final QueryInventoryListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Inventory inventory = new Inventory();
                addPurchases(inventory);
                listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    /** The user's purchases, with the details of the requested products found in products.txt. */
    public Inventory queryInventory(boolean details, List<String> inappSkus, List<String> subsSkus) throws BillingException {
        Inventory inventory = new Inventory();
        addPurchases(inventory);
        if (!details) {
            return inventory;
        }
        // One product a line: sku|price|title|description
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("products.txt"), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split("\\|", 4);
                if (f.length == 4 && (inappSkus.contains(f[0]) || subsSkus.contains(f[0]))) {
                    inventory.skuDetails.put(f[0], new SkuDetails(f[1], f[2], f[3]));
                }
            }
        } catch (Exception e) {
            throw new BillingException(6, "Product details could not be read.", e);
        }
        return inventory;
    }

    private static void addPurchases(Inventory inventory) {
        synchronized (owned) {
            for (Purchase p : owned) {
                inventory.purchases.put(p.getSku(), p);
            }
        }
    }

    /** Nothing to set up: there is no store connection. */
    public void configure(int a, int b, Object c) {
    }

    /** There is no store to pay: the flow ends unfinished, with no purchase. */
    public void launchPurchase(Activity activity, String sku, int requestCode, PurchaseListener listener, String extraData) {
        listener.onPurchase(new BillingResult(3, "Billing unavailable: no store to pay."), null);
    }

    /** Nothing to close: there is no store connection. */
    public void endConnection() {
    }
}
