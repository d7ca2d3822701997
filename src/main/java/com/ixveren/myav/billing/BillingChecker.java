/*
 * Checks the user's licence at startup and either shows the trial purchase popup or records which
 * product the user owns. The constructor looks up a public key on a background thread and creates
 * one shared BillingClient. When setup succeeds it requests the inventory asynchronously, and the
 * listener takes over from there. The listener reads purchase states for five SKUs. If none has
 * state 0, it builds a price list for TrialPopup. Otherwise it sets MyAV.trialVersion and saves it
 * with a timestamp in the UserInfo preferences.
 */
package com.ixveren.myav.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.billing.core.BillingClient;
import com.ixveren.myav.billing.core.BillingException;
import com.ixveren.myav.billing.core.BillingResult;
import com.ixveren.myav.billing.core.Inventory;
import com.ixveren.myav.billing.core.Purchase;
import com.ixveren.myav.billing.core.SkuDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillingChecker {

	/**
	 * Static and shared by every instance: once it is set, a later construction that finds a key
	 * returns early, so one client serves the whole process and is what the listener reads.
	 */
	public static BillingClient billingClient;
	public static boolean forceCheck;
	public static String licenseKey;
	Activity activity;
	Context appContext;

	/****************************************
	 * CHECK IF THIS APP WAS PURCHASED FROM GOOGLEPLAY
	 * CHECK IF THE USER HASE AN ACTIVE SUBSCRIPTION
	 */
	public BillingChecker( final Activity act, final Context con, final boolean doForceCheck) {

		appContext = con;
		activity =  act;

		// Key lookup and client setup run on a new thread, so the constructor returns at once; the
		// popup and the preference writes happen later, from the billing callbacks.
		new Thread(){
			public void run() {
				forceCheck = doForceCheck;

				// storeName is fixed here, so the key always comes from LicenseKeyProvider.
				String storeName = "google";
				System.out.println("BILLING====" + storeName);

				// NO PUBLIC KEY FOR THE AMAZON STORE
				String key;
				if(storeName != null && storeName.equals("amazon")){
					key = null;
				}else{
					key = new LicenseKeyProvider().getPublicKey(activity);
				}
				if(key != null){
					if(billingClient != null){
						return;
					}
				}else{
					// Without a key, the popup opens with an empty product list and a null client,
					// so nothing can be bought from it.
					System.out.println("BILLING==" + "KEY===NULL");
					ArrayList<List<String>> skuDetailsList = new ArrayList<List<String>>();
					new TrialPopup().showPopup(activity, appContext, skuDetailsList, null);
					return;
				}
				billingClient = new BillingClient(appContext, key);
				billingClient.startSetup(new BillingClient.SetupFinishedListener() {

					@Override
					public void onSetupFinished(BillingResult setupResult) {
						// A failed setup ends the check with no popup and no saved state.
						if (!setupResult.isSuccess()) {
							return;
						}
						if (billingClient == null) {
							return;
						}
						billingClient.queryInventoryAsync(inventoryListener);
					}
				} ) ;
			}
		}.start();
	}


	/*********************
	 *  LISTENER
	 *  GET INVENTORY
	 *********************/
	BillingClient.QueryInventoryListener inventoryListener =   new BillingClient.QueryInventoryListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

			List<String> inappSKUs = new ArrayList<String>();
			inappSKUs.add("pro");
			inappSKUs.add("one");

			List<String> subscriptionSKUs = new ArrayList<String>();
			subscriptionSKUs.add("suby");
			subscriptionSKUs.add("subny");
			subscriptionSKUs.add("sub");

			try {

				// Purchases are read from the async inventory passed in, while prices, titles and
				// descriptions come from inventoryFull, a second query that covers the two in-app
				// and three subscription SKUs.
				if(billingClient != null && result.isSuccess() ){

					System.out.println("BILLING==result====" + result.getMessage());
					Inventory inventoryFull = billingClient.queryInventory(true, inappSKUs, subscriptionSKUs);

					Purchase purchasePro  = inventory.getPurchase("pro");
					Purchase purchaseSingle  = inventory.getPurchase("one");
					Purchase purchaseYear  = inventory.getPurchase("suby");
					Purchase purchaseTestNewYear  = inventory.getPurchase("subny");
					Purchase purchaseMonth = inventory.getPurchase("sub");

					// 999 only needs to differ from 0, so a missing purchase counts as not
					// purchased in the check that follows.
					int proInt = 999;
					int singleInt = 999;
					int yearInt = 999;
					int yearNewInt = 999;
					int monthInt = 999;

					// State 0 on any of the five SKUs skips the popup; a purchase found in any
					// other state still counts as not purchased there.
					if(purchasePro != null){
						proInt = purchasePro.getPurchaseState();
					}
					if(purchaseSingle != null){
						singleInt = purchaseSingle.getPurchaseState();
					}
					if(purchaseYear != null){
						yearInt = purchaseYear.getPurchaseState();
					}
					if(purchaseTestNewYear != null){
						yearNewInt = purchaseTestNewYear.getPurchaseState();
					}
					if(purchaseMonth != null){
						monthInt = purchaseMonth.getPurchaseState();
					}

					System.out.println("BILLING==pro==" + proInt);
					System.out.println("BILLING==one==" + singleInt);
					System.out.println("BILLING==sub==" + monthInt);

					// NONE OF THE PRODUCTS WERE PURCHASED
					if(proInt!=0&&singleInt!=0&&monthInt!=0&&yearInt!=0&&yearNewInt!=0){

						// GET PRODUCTID AND PRICE STRINGS FROM INVENTORY
						// TO SHOW THEM IN POPUP

						// BUILD A LIST WITH PRODUCTID AND PRICE
						ArrayList<List<String>> skuDetailsList = new ArrayList<List<String>>();
						// Each entry is [sku, price, title, description]; SKUs without details are
						// left out, so the list holds zero to three entries.
						SkuDetails skuDetails;

						skuDetails = inventoryFull.getSkuDetails("pro");
						System.out.println("BILLING==skuDetails = inventoryFull.getSkuDetails(\"pro\")==" + skuDetails);
						if(skuDetails != null){
							List<String> processIdList = new ArrayList<String>();
							processIdList.add("pro");
							processIdList.add(skuDetails.getPrice() + ""); // PRICE WITH CURRENCY
							processIdList.add(skuDetails.getTitle() + ""); // TITLE
							processIdList.add(skuDetails.getDescription() + ""); // DESCRIPTION
							skuDetailsList.add(processIdList);
						}

						skuDetails = inventoryFull.getSkuDetails("one");
						System.out.println("BILLING==skuDetails = inventoryFull.getSkuDetails(\"one\")==" + skuDetails);
						if(skuDetails != null){
							List<String> processIdList = new ArrayList<String>();
							processIdList.add("one");
							processIdList.add(skuDetails.getPrice() + ""); // PRICE WITH CURRENCY
							processIdList.add(skuDetails.getTitle() + ""); // TITLE
							processIdList.add(skuDetails.getDescription() + ""); // DESCRIPTION
							skuDetailsList.add(processIdList);
						}

						skuDetails = inventoryFull.getSkuDetails("suby");
						System.out.println("BILLING==skuDetails = inventoryFull.getSkuDetails(\"suby\")==" + skuDetails);
						if(skuDetails != null){
							List<String> processIdList = new ArrayList<String>();
							processIdList.add("suby");
							processIdList.add(skuDetails.getPrice() + ""); // PRICE WITH CURRENCY
							processIdList.add(skuDetails.getTitle() + ""); // TITLE
							processIdList.add(skuDetails.getDescription() + ""); // DESCRIPTION
							skuDetailsList.add(processIdList);
						}

						// For these three trial package names the list is rebuilt to hold only the
						// subny entry, dropping pro, one and suby.
						if(MyAV.appName.equals("com.ixveren.myav_sony_trial")||
								MyAV.appName.equals("com.ixveren.myav_samsung_trial")||
								MyAV.appName.equals("com.ixveren.myav_sky_trial")){

							skuDetailsList = new ArrayList<List<String>>();
							skuDetails = inventoryFull.getSkuDetails("subny");
							if(skuDetails != null){
								List<String> processIdList = new ArrayList<String>();
								processIdList.add("subny");
								processIdList.add(skuDetails.getPrice() + ""); // PRICE WITH CURRENCY
								processIdList.add(skuDetails.getTitle() + ""); // TITLE
								processIdList.add(skuDetails.getDescription() + ""); // DESCRIPTION
								skuDetailsList.add(processIdList);
							}
						}

						// The popup gets the live client so that a purchase can start from it.
						new TrialPopup().showPopup(activity, appContext, skuDetailsList, billingClient);
					}
					else{

						// CHECK FOR SUBSCRIPTION
						if(purchaseMonth != null){

							// Later checks overwrite earlier ones, so the last owned SKU in the
							// order sub, one, pro, suby decides: one alone gives 1, but one
							// together with suby gives 0. These checks test only that a purchase
							// exists, not its state, and an owned subny alone leaves trialVersion
							// unchanged.
							MyAV.trialVersion = 0;
						}

						// CHECK FOR SINGLE
						if(purchaseSingle != null){

							MyAV.trialVersion = 1;
						}

						// CHECK FOR PRO
						if(purchasePro != null){

							MyAV.trialVersion = 0;
						}

						// CHECK FOR SUBSCRIPTION
						if(purchaseYear != null){

							MyAV.trialVersion = 0;
						}

						// SAVE PURCHASE STATE
						SharedPreferences logInInfo = 
								activity.getSharedPreferences("UserInfo", 0);
						// Mode 0 is MODE_PRIVATE; the first commit stores TRIALVERSION, the second
						// adds LASTLICENCECHECK as epoch milliseconds.
						SharedPreferences.Editor editor = logInInfo.edit();
						editor.putInt("TRIALVERSION", MyAV.trialVersion);
						editor.commit();
						long currentTime = new Date().getTime(); // Saving current date
						editor.putLong("LASTLICENCECHECK", currentTime);
						editor.commit(); 
					}
				}

			} catch (BillingException e) {
				// A BillingException from the second query is only logged: no popup is shown and
				// nothing is saved.
				System.out.println("BILLING==" + "ERROR iabexception");
			}
		}
	};
}
