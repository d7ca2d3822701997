/*
 * Builds a full-screen popup telling the user their trial has ended, offers ways to buy, and
 * handles the purchase outcome. showPopup assembles a scroll view with a title, a message ending
 * in the device id, and then either one store-link button (when the buy list is empty) or one
 * button per product. Each product button starts a purchase on the given billing client, with
 * purchaseListener as the callback. The popup, activity and context are kept in fields so the
 * listener can later dismiss the popup and reach the activity. On failure the listener releases
 * the shared BillingChecker client and builds a new BillingChecker; on success it maps the sku to
 * a trial version, saves it and dismisses the popup.
 */
package com.ixveren.myav.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.billing.core.BillingClient;
import com.ixveren.myav.billing.core.BillingResult;
import com.ixveren.myav.billing.core.Purchase;
import com.ixveren.myav.ui2.AlertPopup;
import com.ixveren.myav.lighting.widget.CircleLabelView;
import com.ixveren.myav.lighting.widget.RoundRectView;
import com.ixveren.myav_harman_trial.R;

import java.util.ArrayList;
import java.util.List;

public class TrialPopup {

	/**
	 * Replaced on every showPopup call and set back to null by purchaseListener once dismissed;
	 * the listener's null checks depend on that reset.
	 */
	public PopupWindow popup;
	public Activity activity;
	public Context context;
	
	
	/**
	 * Each BuyList entry is read by position as sku, price, title and description, so every inner
	 * list needs at least four elements. billingClient is used only by the product buttons' click
	 * handlers.
	 */
	public void showPopup(Activity activity, Context context, ArrayList<List<String>> BuyList, final BillingClient billingClient) {
		
		this.activity = activity;
		this.context = context;
		
		// With buildType fixed to "google", the Google Play label and url set here are the ones
		// used.
		final String buildType = "google";
		String fullPopurl = "Go to Google Play Store";
		String url ="https://play.google.com/store/apps/details?id=com.ixveren.myav";

		System.out.println("BILLING====build at trialpop==" + buildType);
		
		if (buildType != null) {
			if (buildType.equals("amazon")) {
				fullPopurl = "Go to Amazon App Store";
				url ="http://www.amazon.com/MYAV-PRO-UNIVERSAL-WIFI-REMOTE/dp/B00NVTPHUK";
			}
		}
		
		// url is reassigned above, so this final copy is what lets the anonymous click listener
		// capture it.
		final String urlUse = url;
		
		double screenHeight = MyAV.screenHeight;
		String message = "Your free 7 day trial has expired, please buy the full version of this app.\nMyAV controls more than just one device, it controls thousands of devices and has been over four years in development.\nBuying this app funds research into better features and compatibility with more devices.\n";

		message += "ID=" + MyAV.androidId;

		final ScrollView scrollView = new ScrollView(activity);
		final LinearLayout linearLayoutParent = new LinearLayout(activity);
		linearLayoutParent.setOrientation(LinearLayout.VERTICAL);
		linearLayoutParent.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		{
			final LinearLayout linearLayout = new LinearLayout(activity);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			{
				final TextView surveyTextView = new TextView(activity);
				surveyTextView.setTypeface(MyAV.customTypeface, 0);
				surveyTextView.setTextColor(Color.BLACK);
				surveyTextView.setText("Free 7 day Trial Over");
				// Sizes are raw pixels scaled by screen height, smaller when density2 is below
				// 1.0; with a screen height of 1000, the title is 34 px instead of 42 px.
				if (MyAV.density2 < 1.0)
					surveyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenHeight * 0.034));
				else
					surveyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenHeight * 0.042));
				surveyTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				linearLayout.addView(surveyTextView);
			}
			linearLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			linearLayoutParent.addView(linearLayout);
		}

		{
			final LinearLayout linearLayout = new LinearLayout(activity);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			{
				final TextView surveyTextView = new TextView(activity);
				surveyTextView.setTextColor(Color.BLACK);
				surveyTextView.setClickable(true);
				surveyTextView.setMovementMethod(LinkMovementMethod.getInstance());
				// Html.fromHtml lets the message carry markup, and LinkMovementMethod makes any
				// links in it clickable.
				surveyTextView.setText(Html.fromHtml(message));
				surveyTextView.setMovementMethod(LinkMovementMethod.getInstance());

				if (MyAV.density2 < 1.0)
					surveyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenHeight * 0.02));
				else
					surveyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenHeight * 0.034));
				surveyTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				linearLayout.addView(surveyTextView);
			}
			linearLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			linearLayoutParent.addView(linearLayout);
		}

		popup = new PopupWindow(activity);

		final LinearLayout linearLayoutParent2 = new LinearLayout(activity);
		// The option columns stack vertically on low-density screens and sit side by side
		// otherwise.
		if (MyAV.density2 < 1.0)linearLayoutParent2.setOrientation(LinearLayout.VERTICAL);
		else linearLayoutParent2.setOrientation(LinearLayout.HORIZONTAL);
				
		System.out.println("BILLING==BuyList.size()=" +BuyList.size());

		// With no products to offer, a single button leads to the store page instead.
		if(BuyList.size() == 0){
			
			final LinearLayout linearLayout = new LinearLayout(activity);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setBackgroundColor(0xffedebff);

			if (!(MyAV.density2 < 1.0)) {
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (MyAV.screenWidth * (1.0)), LinearLayout.LayoutParams.FILL_PARENT));
			}

			linearLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

			LinearLayout linearLayoutPro = new LinearLayout(activity);
			linearLayoutPro.setOrientation(LinearLayout.VERTICAL);
			{
				final TextView proTextView = new TextView(activity);
				proTextView.setTypeface(MyAV.customTypeface, 0);
				proTextView.setTextColor(Color.BLACK);
				proTextView.setText(fullPopurl);
				if (MyAV.density2 < 1.0)
					proTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenHeight * 0.034));
				else
					proTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenHeight * 0.042));
				proTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				linearLayoutPro.addView(proTextView);
			}
			linearLayoutPro.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			linearLayout.addView(linearLayoutPro);

			{
				final RelativeLayout buybutton = new RelativeLayout(activity);
				// The circle is 12% of the screen height, e.g. 120 px on a 1000 px screen, giving
				// radius 60 and label size 54.
				int circleSize = (int) (MyAV.screenHeight * 0.12);
				buybutton.setLayoutParams(new LayoutParams(circleSize, circleSize));
				final String circleText = "OK";
				buybutton.addView(new CircleLabelView(context, circleSize / 2, 255, 0xFFFFFFFF, 0xFF000000, (int) (circleSize * 0.45), (int) ((MyAV.screenHeight) * 0.01),
						circleText, 0xFFFFFFFF, MyAV.customTypeface, null, null, 0));

				new RelativeLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT).addRule(
						RelativeLayout.ALIGN_BASELINE);
				// The click handler below does not read these placeholder values.
				buybutton.setTag("TAG");
				buybutton.setContentDescription("DES");
				buybutton.setLayoutParams( new LayoutParams(circleSize, circleSize));
				
				buybutton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// Opens the store page, then finishes the activity and ends the process,
						// so the app does not keep running past the expired trial. context must be
						// a MyAV instance or these casts throw.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlUse));
						
						((MyAV)TrialPopup.this.context).startActivity(intent);
						
						((MyAV) TrialPopup.this.context).finish();
						System.exit(0);
					}
				});
				

				linearLayout.addView(buybutton);
			}

			linearLayoutParent2.addView(linearLayout);
			
		}
		else{
		// One column per product, each with its own title, price and buy button.
		for (int i = 0; i < BuyList.size(); i++) {

			final LinearLayout linearLayout = new LinearLayout(activity);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setBackgroundColor(0xffedebeb);
				
			if (!(MyAV.density2 < 1.0)) {
				// Each column gets an equal share of the screen width, e.g. 1080 px across three
				// products gives 360 px each.
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (MyAV.screenWidth * (1.0/BuyList.size())), LinearLayout.LayoutParams.FILL_PARENT));
			}

			linearLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

			List<String> list = BuyList.get(i);
			final String sku = list.get(0);
			String price = list.get(1);
			String title = list.get(2);
			String description = list.get(3);

			final LinearLayout linearLayoutPro = new LinearLayout(activity);
			linearLayoutPro.setOrientation(LinearLayout.VERTICAL);
			{
				final TextView proTextView = new TextView(activity);
				proTextView.setTypeface(MyAV.customTypeface, 0);
				proTextView.setTextColor(Color.BLACK);
				proTextView.setText(title + "\nPrice=" + price);
				if (MyAV.density2 < 1.0)
					proTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenHeight * 0.034));
				else
					proTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenHeight * 0.042));
				proTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				linearLayoutPro.addView(proTextView);
			}
			linearLayoutPro.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			linearLayout.addView(linearLayoutPro);

			{
				final RelativeLayout buybutton = new RelativeLayout(activity);
				int circleSize = (int) (MyAV.screenHeight * 0.12);
				buybutton.setLayoutParams(new LayoutParams(circleSize, circleSize));
				final String circleText = "OK";
				buybutton.addView(new CircleLabelView(context, circleSize / 2, 255, 0xFFFFFFFF, 0xFF000000, (int) (circleSize * 0.45), (int) ((MyAV.screenHeight) * 0.01),
						circleText, 0xFFFFFFFF, MyAV.customTypeface, null, null, 0));

				new RelativeLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT).addRule(
						RelativeLayout.ALIGN_BASELINE);
				// The index and sku are stored on the view and read back in onClick rather than
				// captured from the loop.
				buybutton.setTag(i);
				buybutton.setContentDescription(sku);
				buybutton.setLayoutParams( new LayoutParams(circleSize, circleSize));
				
				buybutton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// sub_id is the index plus 10001, e.g. index 2 gives 10003; the license
						// key then reads "2-10003".
						final int id = Integer.parseInt(""+v.getTag());
						// request code derived from the button index
						final int sub_id = id + 10000 + 1;
						
						final String SKU = ""+v.getContentDescription();
						
						System.out.println("BILLING==click=" + SKU);
						
						BillingChecker.licenseKey = "" + id + "-" + sub_id;
						
						// The client is configured with the same sub_id that launchPurchase then
						// receives as its request code.
						billingClient.configure(sub_id, sub_id, null);
						
						billingClient.launchPurchase(TrialPopup.this.activity, SKU, sub_id, purchaseListener,"");
						// The connection is ended as soon as launchPurchase returns; the outcome
						// is reported to purchaseListener.
						if(billingClient != null)billingClient.endConnection();
					}
				});

				linearLayout.addView(buybutton);

			}

			linearLayoutParent2.addView(linearLayout);
			// Separators go only between columns, never after the last one: a horizontal bar 1% of
			// screen height tall in vertical layout, otherwise a vertical bar 1% of screen width
			// wide.
			if (i != BuyList.size() - 1) {
				LinearLayout bar = new LinearLayout(context);
				bar.setBackgroundColor(0xff808080);
				if (MyAV.density2 < 1.0)
					bar.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							(int) (0.01 * MyAV.screenHeight)));
				else
					bar.setLayoutParams(new LinearLayout.LayoutParams(
							(int) (0.01 * MyAV.screenWidth),
							LinearLayout.LayoutParams.FILL_PARENT));

				linearLayoutParent2.addView(bar);
			}

		}}

		linearLayoutParent.addView(linearLayoutParent2);

		scrollView.addView(linearLayoutParent);
		
		popup.setOutsideTouchable(false);
		popup.setTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Sizing the popup to the whole screen, with outside touches disabled, keeps the user
		// inside it.
		popup.setHeight((int) (MyAV.screenHeight * 1.0));
		popup.setWidth((int) (MyAV.screenWidth * 1.0));

		RelativeLayout viewpopup = new RelativeLayout(activity);
		viewpopup.setLayoutParams(new RelativeLayout.LayoutParams( (int) (MyAV.screenWidth * 1.0), (int) (MyAV.screenHeight * 1.0)));

		RoundRectView roundPop = new RoundRectView(context, 0, 230,-4128832,
				(int) (MyAV.screenHeight * 0.045), (int) (MyAV.screenHeight * 0.045),
				(int) (MyAV.screenWidth * 1.0), (int) (MyAV.screenHeight * 1.0),
				0);
		// Added before the scroll view, so it draws underneath the content as its backdrop.
		viewpopup.addView(roundPop);
		
		LayoutParams scrollParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		scrollParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		viewpopup.addView(scrollView,scrollParams);
		
		popup.setContentView(viewpopup);
		
		linearLayoutParent.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		// The popup is shown only when the main view exists and is visible. Inside the posted
		// runnable it is further limited to when publicKey is null or forceCheck is set; otherwise
		// it is built but never displayed.
		if (this.activity.findViewById(R.id.main) != null
				&& this.activity.findViewById(R.id.main).isShown()) {
			this.activity.runOnUiThread(new Runnable() {
				public void run() {
					System.out.println("BILLING====forcePopS" +BillingChecker.forceCheck);
					if(LicenseKeyProvider.publicKey == null || BillingChecker.forceCheck ){
					popup.showAtLocation((View) TrialPopup.this.activity.findViewById(R.id.main),
							Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
			});
		}
	}
	
	
	/**
	 * Receives the result of every purchase launched from this popup's product buttons.
	 */
	BillingClient.PurchaseListener purchaseListener = new BillingClient.PurchaseListener() {

		public void onPurchase(BillingResult result, Purchase purchase) {
			// On failure the popup is closed and billing is restarted from scratch.
			if(result.isFailure()) {
				AlertPopup.isShowing = false;
				if(popup != null){
					// Dismissal is posted to the UI thread, and popup is read when the runnable
					// runs, not when it is posted.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							popup.dismiss();
							popup = null;
					}});}

				System.out.println("BILLING==purchase failed msg=" + result.getMessage());

				// The shared static client is ended and cleared before a new BillingChecker is
				// built with the current forceCheck flag.
				if (BillingChecker.billingClient != null) {
					BillingChecker.billingClient.endConnection();
					BillingChecker.billingClient = null;
				}

				new BillingChecker(activity, context, BillingChecker.forceCheck);

			} else {
				String pSKU = null;
				if (purchase != null) {
					pSKU = purchase.getSku();
					System.out.println("BILLING==puchased sku="
							+ pSKU);
				}
				// "pro" and "sub" map to 0 and "one" to 1. Any other sku leaves trialVersion
				// unchanged, but it is still saved and the popup dismissed. A null purchase or sku
				// stores nothing and leaves the popup open.
				if (pSKU != null) {
					if (pSKU.equals("pro")) {
						MyAV.trialVersion = 0;
					}
					if (pSKU.equals("one")) {
						MyAV.trialVersion = 1;
					}
					if (pSKU.equals("sub")) {
						MyAV.trialVersion = 0;
					}

					SharedPreferences userInfoOld = activity
							.getSharedPreferences("UserInfo", 0);
					SharedPreferences.Editor userInfoOldEditor = userInfoOld.edit();
					userInfoOldEditor.putInt("TRIALVERSION", MyAV.trialVersion);
					// commit writes synchronously, so the new value is on disk before the popup is
					// dismissed.
					userInfoOldEditor.commit();
					
					AlertPopup.isShowing = false;
					if(popup != null){
						activity.runOnUiThread(new Runnable() {
							public void run() {
								popup.dismiss();
								popup = null;
						}});
						}
				}

			}
		}
	};
}
