package com.ixveren.myav.billing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.Runs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import licence.LicenceServer;

/**
 * The trial check of this edition (com.ixveren.myav_harman_trial) from the start: the lookup on the
 * licence stand-in ends the trial and the store check runs (in this package to give the billing
 * stand-in purchases).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LicenceCheckTest {
	private LicenceServer licence;
	private ActivityController<MyAV> controller;

	@Before
	public void startLicenceServer() throws Exception {
		licence = new LicenceServer().start(0);
		BillingClient.owned.clear();
	}

	@After
	public void stop() throws Exception {
		BillingClient.owned.clear();
		Runs.stop(controller);
		licence.stop();
	}

	@Test
	public void aFirstStartEndsTheTrialAndAnUnpaidPurchaseShowsTheOffersAgain() throws Exception {
		controller = Runs.start(licence.host());
		PopupWindow popup = trialPopupAfter(null);
		assertEquals(1, licence.log.size());
		// Exactly one lookup is logged, a POST to /countrylook.asp whose tab-separated entry
		// starts with the android_id form field.
		assertTrue(licence.log.get(0), licence.log.get(0).startsWith("POST\t/countrylook.asp\tandroid_id="));
		List<String> skus = new ArrayList<String>();
		List<View> buttons = new ArrayList<View>();
		collectBuyButtons(popup.getContentView(), skus, buttons);
		// The product ids come in view-tree order, depth first; every view carrying a content
		// description is collected, so any other described view in the popup would change this
		// list.
		assertEquals(Arrays.asList("pro", "one", "suby"), skus);
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches text that contains the string, ignoring case, so this finds
		// the yearly offer's title and price line.
		popup.getContentView().findViewsWithText(found, "Yearly\nPrice=3.99 EUR", View.FIND_VIEWS_WITH_TEXT);
		assertEquals("title and price from products.txt", 1, found.size());

		View content = popup.getContentView();
		// createBitmap rejects a zero width or height, so this relies on the popup content having
		// been laid out.
		Bitmap bm = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(bm));
		new File("target/screens").mkdirs();
		try (FileOutputStream o = new FileOutputStream("target/screens/trial-popup.png")) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		}

		// Index 1 is the "one" product, going by the order asserted above.
		buttons.get(1).performClick();
		// The unfinished purchase closes the popup and the check runs again.
		assertFalse(popup.isShowing());
		// Passing the closed popup makes the wait skip it, so it returns only once a different
		// trial popup is showing.
		assertNotSame(popup, trialPopupAfter(popup));
		SharedPreferences userInfo = controller.get().getSharedPreferences("UserInfo", 0);
		// 999 is the value the code and this assertion treat as the ended trial, both in MyAV and
		// in the saved TRIALVERSION.
		assertEquals(999, MyAV.trialVersion);
		assertEquals("the ended trial", 999, userInfo.getInt("TRIALVERSION", 0));
		assertFalse(userInfo.contains("LASTLICENCECHECK"));
	}

	@Test
	public void aPurchaseMadeAfterTheTrialIsFoundAndSavedAtTheNextStart() throws Exception {
		controller = Runs.start(licence.host());
		PopupWindow offers = trialPopupAfter(null);
		// The purchase appears only after the first start has shown the offers, so only the second
		// start can find it.
		BillingClient.owned.add(new Purchase("one", 0)); // bought in the store (test only)
		Runs.stop(controller);
		controller = Runs.start(licence.host());
		SharedPreferences userInfo = controller.get().getSharedPreferences("UserInfo", 0);
		Runs.until("the saved check", () -> userInfo.contains("LASTLICENCECHECK") ? true : null);
		// One lookup per start: the second start does not skip the licence server.
		assertEquals("the start asked again", 2, licence.log.size());
		assertEquals(1, MyAV.trialVersion);
		assertEquals(1, userInfo.getInt("TRIALVERSION", 999));
		// The latest popup is still the one from the first start, so the second start showed none.
		assertSame("no trial popup since", offers, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	private static PopupWindow trialPopupAfter(final PopupWindow previous) throws Exception {
		return Runs.until("trial popup", () -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// previous is null on the first wait; a popup counts only when it is showing and
			// carries the trial-over title.
			return p != null && p != previous && p.isShowing() && isTrialPopup(p) ? p : null;
		});
	}

	private static boolean isTrialPopup(PopupWindow p) {
		ArrayList<View> title = new ArrayList<View>();
		p.getContentView().findViewsWithText(title, "Free 7 day Trial Over", View.FIND_VIEWS_WITH_TEXT);
		return !title.isEmpty();
	}

	/** TrialPopup names each buy button by its product. */
	private static void collectBuyButtons(View v, List<String> skus, List<View> buttons) {
		// Any view with a content description is taken as a buy button, named by that description.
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
