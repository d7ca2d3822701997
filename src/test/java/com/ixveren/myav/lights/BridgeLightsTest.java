package com.ixveren.myav.lights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.Runs;
import com.ixveren.myav_harman_trial.R;

import device.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** A light bridge on the stand-in device: pairing, its light tiles and their commands. */
@RunWith(RobolectricTestRunner.class)
public class BridgeLightsTest {
	StandInDevice bridge;
	ActivityController<MyAV> controller;
	MyAV activity;

	@Before
	public void addTheBridge() throws Exception {
		MyAV.broadcastAddress = "127.0.0.1";
		bridge = new StandInDevice(new File("stubs/device/bridge")).start(0, 0, 0);
		controller = Runs.start();
		activity = controller.get();
		Runs.waitFor(activity, "MANIP");
		Runs.addDevice(activity, "uuid:bridge", "127.0.0.1:" + bridge.httpPort(), "!LIGHTS", "PHILIPSHUE", "00:17:88:00:00:01", "0", "YMANIP");
		controller = Runs.restart(controller);
		activity = controller.get();
	}

	@After
	public void stop() throws Exception {
		Runs.stop(controller);
		bridge.stop();
	}

	@Test
	public void pairingSavesTheBridgesToken() throws Exception {
		waitFor("pairing posted", () -> logged("HTTP POST /api {\"devicetype\":\"myav\"}") ? true : null);
		waitFor("token", () -> "bridgetoken42".equals(MyAV.deviceTable[0][38]) ? true : null);
		String saved = activity.getSharedPreferences("UserInfo", 0).getString("AUTHCOOKIE", "");
		assertTrue(saved, saved.contains("bridgetoken42"));
	}

	@Test
	public void theTilesShowTheBridgesLightsAndSendTheirCommands() throws Exception {
		waitFor("token", () -> "bridgetoken42".equals(MyAV.deviceTable[0][38]) ? true : null);
		Runs.idleFor(1000);
		controller = Runs.restart(controller);
		ArrayList<View> onOff = waitFor("two light tiles", () -> views("ONOFF").size() == 2 ? views("ONOFF") : null);
		assertEquals("Lounge lamp", AppState.deviceList.get(0).get(4));
		assertEquals("Hall light", AppState.deviceList.get(1).get(4));
		Runs.idleFor(1000);
		screen("target/screens/lights.png");
		// light 2 is off: a tap switches it on
		onOff.get(1).performClick();
		waitFor("light 2 on", () -> logged("HTTP PUT /api/bridgetoken42/lights/2/state {\"on\":true}") ? true : null);
		View up = views("UP").get(0);
		up.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		up.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor("light 1 brighter", () -> logged("HTTP PUT /api/bridgetoken42/lights/1/state {\"bri\":225}") ? true : null);
	}

	View main() {
		return controller.get().findViewById(R.id.main);
	}

	ArrayList<View> views(String tag) {
		ArrayList<View> found = new ArrayList<View>();
		collect(controller.get().getWindow().getDecorView(), tag, found);
		return found;
	}

	void collect(View v, String tag, ArrayList<View> found) {
		if (tag.equals(v.getTag()))
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), tag, found);
	}

	void screen(String path) throws Exception {
		View root = controller.get().getWindow().getDecorView();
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
