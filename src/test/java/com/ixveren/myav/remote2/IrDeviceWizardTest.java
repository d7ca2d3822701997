package com.ixveren.myav.remote2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.Runs;
import com.ixveren.myav.ShadowIrEmitter;
import com.ixveren.myav_harman_trial.R;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIrEmitter.class)
public class IrDeviceWizardTest {
	/**
	 * Polls for up to 40 s. Each round runs the main looper's pending work, then looks for a view
	 * tagged with the string. Failing that, it looks for one whose content description contains
	 * it, ignoring case, and takes the first match. A timeout fails the test with the string that
	 * was sought.
	 */
	static View waitFor(View root, String tagOrDesc) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			View v = root.findViewWithTag(tagOrDesc);
			if (v == null) {
				ArrayList<View> found = new ArrayList<View>();
				root.findViewsWithText(found, tagOrDesc, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
				v = found.isEmpty() ? null : found.get(0);
			}
			if (v != null) {
				return v;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no view " + tagOrDesc);
	}

	/** A fresh process (Runs) with no IR yet and the country looked up here. */
	static ActivityController<MyAV> start() throws Exception {
		// The static is reset so the start shows no IR device found, whatever an earlier test left
		// in it.
		MyAV.irFound = 0;
		MyAV.countryHost = "127.0.0.1";
		return Runs.start();
	}

	static final String TV_POWER = "0000 006D 0003 0000 0157 00AC 0015 003F 0015 0689";

	/**
	 * The emitter got the 38 kHz code with this data word, once, as ConsumerIrManager takes it: each
	 * count of carrier cycles in microseconds (10^6 / 38028 µs a cycle, so the 343-cycle leader is
	 * 9019 µs); then forgets it.
	 */
	static void assertSent(int word) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s for a send made off the test thread; if none comes, the assertions
		// below fail.
		while (ShadowIrEmitter.pattern == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(38028, ShadowIrEmitter.frequency);
		// The counts follow TV_POWER's three pairs, with the second pair's first count replaced by
		// word. For 0x3F (63) that gives 63 × 26.296 µs, which truncates to 1656.
		int[] cycles = {0x157, 0xAC, 0x15, word, 0x15, 0x689};
		int[] micros = new int[cycles.length];
		for (int i = 0; i < cycles.length; i++) {
			// The cast truncates: 343 × 1000000 / 38028 = 9019.7 becomes 9019, which the next line
			// pins.
			micros[i] = (int) (cycles[i] * (1000000.0 / 38028));
		}
		assertEquals(9019, micros[0]);
		assertArrayEquals(micros, ShadowIrEmitter.pattern);
		// Cleared so the next assertSent waits for a new send instead of passing on this one.
		ShadowIrEmitter.pattern = null;
	}

	@Test
	public void anIrTvAddedThroughTheWizardSendsPowerOnThePhonesEmitter() throws Exception {
		// Cleared first, so a pattern left by an earlier test cannot satisfy the first assertSent.
		ShadowIrEmitter.pattern = null;
		ActivityController<MyAV> controller = start();
		View main = controller.get().findViewById(R.id.main);
		waitFor(main, "MANIR").performClick();
		waitFor(main, "TV").performClick();
		waitFor(main, "MAKESELECTED%%GENERIC").performClick();
		// This tile's tag carries TV_POWER itself, and clicking it must send that code; 0x3F is
		// the word TV_POWER already has.
		waitFor(main, "NOAVR-IRTEST>>IR--1--0--" + TV_POWER).performClick();
		assertSent(0x3F);
		waitFor(main, "APPLIST").performClick();
		// The row is read straight from the app's database file, filtered to ip 'IR'.
		Cursor saved = SQLiteDatabase.openDatabase(controller.get().getDatabasePath("products_found").getPath(), null, 0)
				.rawQuery("SELECT make, type, modelname FROM productsfound WHERE ip='IR'", null);
		assertTrue(saved.moveToFirst());
		assertEquals("GENERIC TV 1", saved.getString(0) + " " + saved.getString(1) + " " + saved.getString(2));
		// The POWER key on the new device's remote must send the same code as the wizard's test
		// did.
		waitFor(main, "POWER").performClick();
		assertSent(0x3F);
		Runs.stop(controller);
		Runs.reset();
	}

	/** The phone's back key; whether it closed the app. */
	static boolean pressBack(MyAV activity) {
		// Both down and up are dispatched and the looper is drained, so whatever back triggers has
		// run before isFinishing is read.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		return activity.isFinishing();
	}

	@Test
	public void theBackKeyInAdvancedSettingsAndOnTheMakeListGoesUpAndNeverClosesTheApp() throws Exception {
		ActivityController<MyAV> controller = start();
		MyAV first = controller.get();
		// With no device yet, back from Advanced settings shows the first screen again
		waitFor(first.findViewById(R.id.main), "SETTINGS-ADV").performClick();
		waitFor(first.findViewById(R.id.main), "GENERAL");
		assertFalse(pressBack(first));
		// Back from Advanced settings replaces the activity, so the test waits until the
		// controller holds a different MyAV and carries on with that one.
		MyAV activity = Runs.until("the first screen again", () -> controller.get() != first ? controller.get() : null);
		View main = activity.findViewById(R.id.main);
		for (String tag : new String[] {"MANIR", "AMP", "MAKESELECTED%%GENERIC", "APPLIST", "SETTINGS-MYAV", "SETTINGS-ADV"}) {
			waitFor(main, tag).performClick();
		}
		waitFor(main, "GENERAL");
		assertFalse(pressBack(activity));
		// The General panel must be gone, not merely covered, after back.
		assertNull(main.findViewWithTag("GENERAL"));
		waitFor(main, "SETTINGS-MYAV");

		// The make list that MENUBACK opens from a device's test screen has its own back tile too
		openIrListAgain(main);
		waitFor(main, "TV").performClick();
		waitFor(main, "MAKESELECTED%%GENERIC").performClick();
		waitFor(main, "MENUBACK").performClick();
		assertEquals(50052, ((ViewGroup) main).getChildAt(0).getId());
		assertNotNull(main.findViewWithTag("MENUBACK"));
		// Each back goes one level up: the make list to the type list (TV), then to General, then
		// to the remote. Only the last back, with no menu open, finishes the activity.
		assertFalse(pressBack(activity));
		waitFor(main, "TV");
		assertFalse(pressBack(activity));
		waitFor(main, "GENERAL");
		assertFalse(pressBack(activity));
		waitFor(main, "SETTINGS-MYAV");
		assertTrue("on the remote, with no menu open, back closes the app", pressBack(activity));
		Runs.stop(controller);
		Runs.reset();
	}

	/** The IR device list opened again, from Settings > General. */
	static void openIrListAgain(View main) throws Exception {
		for (String tag : new String[] {"SETTINGS-MYAV", "SETTINGS-ADV", "GENERAL", "MANIR"}) {
			waitFor(main, tag).performClick();
		}
	}

	@Test
	public void theIrListOpenedAgainShowsItsTopListNotTheSubListLeftBefore() throws Exception {
		ActivityController<MyAV> controller = start();
		View main = controller.get().findViewById(R.id.main);
		waitFor(main, "MANIR").performClick();
		// The DVD sub-list is opened inside its group before the device is added, so the reopened
		// list could still be showing it.
		waitFor(main, "BDP,DVD,LD,MD,CD").performClick();
		waitFor(main, "DVD").performClick();
		waitFor(main, "MAKESELECTED%%GENERIC").performClick();
		waitFor(main, "APPLIST").performClick();
		openIrListAgain(main);
		waitFor(main, "BDP,DVD,LD,MD,CD");
		// Only the group tile shows, so the sub-list was not restored.
		assertNull(main.findViewWithTag("DVD"));
		Runs.stop(controller);
		Runs.reset();
	}

	@Test
	public void theSameIrDeviceAddedAgainIsAlreadyFoundAndNotAddedTwice() throws Exception {
		ActivityController<MyAV> controller = start();
		View main = controller.get().findViewById(R.id.main);
		waitFor(main, "MANIR").performClick();
		waitFor(main, "TV").performClick();
		waitFor(main, "MAKESELECTED%%GENERIC").performClick();
		waitFor(main, "APPLIST").performClick();
		openIrListAgain(main);
		waitFor(main, "TV").performClick();
		waitFor(main, "MAKESELECTED%%GENERIC").performClick();
		waitFor(main, "APPLIST").performClick();
		// Gives the toast time to be posted before it is read.
		Runs.idleFor(300);
		// The toast is the make and type followed directly by "Already found", with no separator.
		assertEquals("GENERIC TVAlready found", ShadowToast.getTextOfLatestToast());
		Cursor saved = SQLiteDatabase.openDatabase(controller.get().getDatabasePath("products_found").getPath(), null, 0)
				.rawQuery("SELECT make FROM productsfound WHERE ip='IR'", null);
		// A single row proves the second add was refused rather than stored again.
		assertEquals(1, saved.getCount());
		Runs.stop(controller);
		Runs.reset();
	}
}
