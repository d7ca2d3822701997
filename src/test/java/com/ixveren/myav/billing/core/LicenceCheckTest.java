package com.ixveren.myav.billing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.billing.BillingChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The store licence check of a trial edition, run from the started app (in this package to give the stand-in purchases). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LicenceCheckTest {
	private ActivityController<MyAV> controller;
	private MyAV activity;
	private SharedPreferences userInfo;

	@Before
	public void startTrialEdition() throws Exception {
		MyAV.countryHost = "127.0.0.1";
		AppState.pinStatus = 0;
		controller = Robolectric.buildActivity(MyAV.class).setup();
		activity = controller.get();
		waitFor(() -> AppState.pinStatus == 11); // the start-up work is done
		// An edition LicenseKeyProvider has a key for; the plain package has none.
		MyAV.appName = "com.ixveren.myav_harman_trial";
		MyAV.trialVersion = 999;
		BillingChecker.billingClient = null;
		BillingClient.owned.clear();
		userInfo = activity.getSharedPreferences("UserInfo", 0);
	}

	@After
	public void stop() {
		BillingClient.owned.clear();
		controller.pause().stop().destroy();
	}

	@Test
	public void unpaidShowsABuyButtonPerProductAndATapLeavesTheLicence() throws Exception {
		new BillingChecker(activity, activity, false);
		PopupWindow popup = trialPopupAfter(null);
		List<String> skus = new ArrayList<String>();
		List<View> buttons = new ArrayList<View>();
		collectBuyButtons(popup.getContentView(), skus, buttons);
		assertEquals(Arrays.asList("pro", "one", "suby"), skus);
		ArrayList<View> found = new ArrayList<View>();
		popup.getContentView().findViewsWithText(found, "Yearly\nPrice=3.99 EUR", View.FIND_VIEWS_WITH_TEXT);
		assertEquals("title and price from products.txt", 1, found.size());

		View content = popup.getContentView();
		Bitmap bm = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(bm));
		new File("target/screens").mkdirs();
		try (FileOutputStream o = new FileOutputStream("target/screens/trial-popup.png")) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		}

		buttons.get(1).performClick();
		assertEquals("the tap ran for button 1", "1-10002", BillingChecker.licenseKey);
		// The unfinished purchase closes the popup and the check runs again.
		assertFalse(popup.isShowing());
		assertNotSame(popup, trialPopupAfter(popup));
		assertEquals(999, MyAV.trialVersion);
		assertFalse(userInfo.contains("TRIALVERSION"));
		assertFalse(userInfo.contains("LASTLICENCECHECK"));
	}

	@Test
	public void aPurchaseFoundSetsAndSavesTheLicence() throws Exception {
		BillingClient.owned.add(new Purchase("one", 0));
		new BillingChecker(activity, activity, false);
		waitFor(() -> userInfo.contains("LASTLICENCECHECK"));
		assertEquals(1, MyAV.trialVersion);
		assertEquals(1, userInfo.getInt("TRIALVERSION", 999));
		PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("no trial popup", latest == null || !isTrialPopup(latest));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 40000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private static PopupWindow trialPopupAfter(final PopupWindow previous) throws InterruptedException {
		final PopupWindow[] shown = new PopupWindow[1];
		waitFor(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			shown[0] = p;
			return p != null && p != previous && p.isShowing() && isTrialPopup(p);
		});
		return shown[0];
	}

	private static boolean isTrialPopup(PopupWindow p) {
		ArrayList<View> title = new ArrayList<View>();
		p.getContentView().findViewsWithText(title, "Free 7 day Trial Over", View.FIND_VIEWS_WITH_TEXT);
		return !title.isEmpty();
	}

	/** TrialPopup names each buy button by its product. */
	private static void collectBuyButtons(View v, List<String> skus, List<View> buttons) {
		if (v.getContentDescription() != null) {
			skus.add(v.getContentDescription().toString());
			buttons.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectBuyButtons(((ViewGroup) v).getChildAt(i), skus, buttons);
			}
		}
	}
}
