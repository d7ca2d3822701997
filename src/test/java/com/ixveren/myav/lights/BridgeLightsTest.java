/*
 * Tests a light bridge served by a StandInDevice from stubs/device/bridge. The app pairs with it,
 * stores the returned token in column 38 of the device table and restarts itself, then shows one
 * ONOFF tile per bridge light whose taps become HTTP PUTs in the bridge's log. Setup starts once,
 * stops, writes the bridge row with Runs.addDevice and starts again so the app finds a saved
 * bridge. paired waits for the pairing and the app's own restart, restarts once more and returns
 * the two on/off views. views walks every window root that WindowManagerGlobal holds, so popups
 * count too, and waitFor polls any Callable for up to 40 s while idling the main looper.
 */
package com.ixveren.myav.lights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.Runs;
import com.ixveren.myav.settings.LightTableSync;
import com.ixveren.myav_harman_trial.R;

import device.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** A light bridge on the stand-in device: pairing, its light tiles and their commands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BridgeLightsTest {
	StandInDevice bridge;
	ActivityController<MyAV> controller;
	MyAV activity;

	@Before
	public void addTheBridge() throws Exception {
		// Set before the first start so the started activity uses the loopback address.
		MyAV.broadcastAddress = "127.0.0.1";
		bridge = new StandInDevice(new File("stubs/device/bridge")).start(0, 0, 0);
		controller = Runs.start();
		activity = controller.get();
		Runs.waitFor(activity, "MANIP");
		// the first start ends before the bridge is saved, so only the next start pairs with it
		Runs.stop(controller);
		Runs.addDevice(activity, "uuid:bridge", "127.0.0.1:" + bridge.httpPort(), "!LIGHTS", "PHILIPSHUE", "00:17:88:00:00:01", "0", "YMANIP");
		controller = Runs.start();
		activity = controller.get();
	}

	@After
	public void stop() throws Exception {
		Runs.stop(controller);
		bridge.stop();
	}

	@Test
	public void pairingSavesTheBridgesToken() throws Exception {
		// The bridge must log the pairing POST with exactly this body.
		waitFor("pairing posted", () -> logged("HTTP POST /api {\"devicetype\":\"myav\"}") ? true : null);
		waitFor("token", () -> "bridgetoken42".equals(MyAV.deviceTable[0][38]) ? true : null);
		// saved by UserInfoStore's own thread after the token is taken
		waitFor("token saved", () -> activity.getSharedPreferences("UserInfo", 0).getString("AUTHCOOKIE", "").contains("bridgetoken42") ? true : null);
		// Compared by reference: controller.get() returns a new activity once the app has
		// restarted itself.
		waitFor("the remote started again", () -> controller.get() != activity ? true : null);
	}

	@Test
	public void theTilesShowTheBridgesLightsAndSendTheirCommands() throws Exception {
		ArrayList<View> onOff = paired();
		// Column 4 of each deviceList record holds the light's name, in bridge order.
		assertEquals("Lounge lamp", AppState.deviceList.get(0).get(4));
		assertEquals("Hall light", AppState.deviceList.get(1).get(4));
		// Idles so the tile images are set before they are inspected.
		Runs.idleFor(1000);
		// the on and off lights and the colour buttons show their images
		ArrayList<View> art = new ArrayList<View>(onOff);
		art.addAll(views("CLICKCOLOURPICKER"));
		for (View v : art)
			assertNotNull(((BitmapDrawable) v.getBackground()).getBitmap());
		screen("target/screens/lights.png");
		// light 2 is off: a tap switches it on
		onOff.get(1).performClick();
		waitFor("light 2 on", () -> logged("HTTP PUT /api/bridgetoken42/lights/2/state {\"on\":true}") ? true : null);
		// The first UP view belongs to light 1, and the expected PUT raises its brightness to 225.
		touch(views("UP").get(0));
		waitFor("light 1 brighter", () -> logged("HTTP PUT /api/bridgetoken42/lights/1/state {\"bri\":225}") ? true : null);
	}

	@Test
	public void aColourTapSendsHueAndSaturation() throws Exception {
		paired();
		views("CLICKCOLOURPICKER").get(0).performClick();
		// Finds the picker by class among all windows; height above 0 means it has been laid out
		// and can take a touch.
		View picker = waitFor("colour picker", () -> {
			ArrayList<View> all = views(null);
			for (View v : all)
				if (v instanceof com.ixveren.myav.ui.dialog.ColourPicker2.ColourPickerView && v.getHeight() > 0)
					return v;
			return null;
		});
		// A single ACTION_DOWN at the picker's centre is enough to make the app send a colour.
		picker.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, picker.getWidth() / 2, picker.getHeight() / 2, 0));
		waitFor("hue and saturation", () -> {
			for (String l : new ArrayList<String>(bridge.log))
				if (l.matches("HTTP PUT /api/bridgetoken42/lights/1/state \\{\"hue\":[0-9]+,\"sat\":[0-9]+\\}"))
					return true;
			return null;
		});
	}

	@Test
	public void aLightsGroupSetInItsSettingsSurvivesARestart() throws Exception {
		paired();
		// Index 1 opens the second light's settings.
		views("CLICKLIGHTSETTINGS").get(1).performClick();
		waitFor("group 2", () -> views("GROUP-2").isEmpty() ? null : true);
		views("GROUP-2").get(0).performClick();
		// Clicks the last AVHOME view found across the windows.
		views("AVHOME").get(views("AVHOME").size() - 1).performClick();
		// Waits until LightTableSync.syncing is false, so the group is saved before the restart.
		waitFor("saved", () -> LightTableSync.syncing ? null : true);
		Runs.idleFor(1000);
		controller = Runs.restart(controller);
		waitFor("two light tiles", () -> views("ONOFF").size() == 2 ? true : null);
		// Column 14 holds the group: "2" for the second light and "0" for the first, which was
		// left alone.
		assertEquals("2", AppState.deviceList.get(1).get(14));
		assertEquals("0", AppState.deviceList.get(0).get(14));
	}

	@Test
	public void aKnownLightKeepsItsRecordAndANewOneIsAdded() throws Exception {
		paired();
		List<String> known = AppState.deviceList.get(0);
		// Edits the first record's name, column 14 and column 6, removes the second, and resets
		// lastSearchTime to 0 so the loader searches again.
		known.set(4, "Reading lamp");
		known.set(14, "4");
		known.set(6, "1");
		AppState.deviceList.remove(1);
		AppState.lastSearchTime = 0;
		// LightLoader runs on its own thread, and join waits up to 20 s for it.
		Thread t = new Thread(() -> new LightLoader(controller.get(), controller.get(), 0));
		t.start();
		t.join(20000);
		assertEquals(2, AppState.deviceList.size());
		// The name and column 14 survive the reload, while column 6 takes the value "200" the
		// bridge reports.
		assertEquals("Reading lamp", known.get(4));
		assertEquals("4", known.get(14));
		assertEquals("200", known.get(6));
		List<String> added = AppState.deviceList.get(1);
		assertEquals("Hall light", added.get(4));
		// The re-added light gets number "2" in column 16 and, in column 17, a command template
		// with a <controlip> placeholder.
		assertEquals("2", added.get(16));
		assertEquals("<put>http://<controlip>/api/bridgetoken42/lights/2/state----{\"on\":true}", added.get(17));
	}

	@Test
	public void levelStepsStopAtTheRowsLimits() throws Exception {
		paired();
		// 240 plus the up step is capped at 254, and 10 minus the down step is floored at 1, as
		// the expected PUT bodies show.
		AppState.deviceList.get(0).set(6, "240");
		touch(views("UP").get(0));
		waitFor("up to the top", () -> logged("HTTP PUT /api/bridgetoken42/lights/1/state {\"bri\":254}") ? true : null);
		AppState.deviceList.get(0).set(6, "10");
		touch(views("DOWN").get(0));
		waitFor("down to the bottom", () -> logged("HTTP PUT /api/bridgetoken42/lights/1/state {\"bri\":1}") ? true : null);
	}

	void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Idles between down and up so work posted on the press runs before the release.
		shadowOf(Looper.getMainLooper()).idle();
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Pairs, then starts again with the saved token: the bridge's lights as tiles (their on/off buttons). */
	ArrayList<View> paired() throws Exception {
		waitFor("token", () -> "bridgetoken42".equals(MyAV.deviceTable[0][38]) ? true : null);
		waitFor("the remote started again", () -> controller.get() != activity ? true : null);
		Runs.idleFor(1000);
		controller = Runs.restart(controller);
		return waitFor("two light tiles", () -> views("ONOFF").size() == 2 ? views("ONOFF") : null);
	}

	View main() {
		return controller.get().findViewById(R.id.main);
	}

	/** The views with this tag (all views for null) on screen and in popups. */
	ArrayList<View> views(String tag) {
		ArrayList<View> found = new ArrayList<View>();
		// Reads WindowManagerGlobal's private mViews list by reflection and walks a copy of it.
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (View root : new ArrayList<View>(roots))
			collect(root, tag, found);
		return found;
	}

	void collect(View v, String tag, ArrayList<View> found) {
		// A null tag matches every view; children are then searched depth-first.
		if (tag == null || tag.equals(v.getTag()))
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), tag, found);
	}

	void screen(String path) throws Exception {
		View root = controller.get().getWindow().getDecorView();
		// Math.max(1, ...) keeps the size at least 1, because Bitmap.createBitmap rejects a zero
		// width or height.
		Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(path)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	boolean logged(String line) {
		return new ArrayList<String>(bridge.log).contains(line);
	}

	<T> T waitFor(String what, Callable<T> c) throws Exception {
		// Tries once before any idling; after 40 s, assertTrue fails with the bridge log in its
		// message.
		long end = System.currentTimeMillis() + 40000;
		T v = c.call();
		while (v == null) {
			assertTrue(what + "; bridge log " + bridge.log, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			v = c.call();
		}
		return v;
	}
}
