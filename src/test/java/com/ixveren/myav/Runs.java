package com.ixveren.myav;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixveren.myav.billing.BillingChecker;
import com.ixveren.myav.crypto.ProductsFoundStore;
import com.ixveren.myav.inputs.InputRepository;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import device.StandInDevice;

/** Starts, restarts and drives MyAV in Robolectric for the tests (test helper). */
public final class Runs {
	/** A fresh process: MyAV's tables and lists are new, its indexes and settings back at their defaults. */
	public static ActivityController<MyAV> start() throws Exception {
		return start("127.0.0.1");
	}

	/** A fresh process whose country/trial lookup goes to countryHost (the licence stand-in's host()). */
	public static ActivityController<MyAV> start(String countryHost) throws Exception {
		reset();
		MyAV.countryHost = countryHost;
		return Robolectric.buildActivity(MyAV.class).setup();
	}

	/** MyAV's tables, lists, indexes and settings as a new process has them. */
	public static void reset() throws Exception {
		// The scan loop of an earlier run ends after its pause once pinStatus is 1.
		AppState.pinStatus = 1;
		long end = System.currentTimeMillis() + 15000;
		while (scanning() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		for (Field f : MyAV.class.getDeclaredFields()) {
			int m = f.getModifiers();
			if (!Modifier.isStatic(m) || Modifier.isFinal(m) || !Modifier.isPublic(m) || f.getName().equals("templateList")) {
				continue;
			}
			Object v = f.get(null);
			if (v instanceof List) {
				f.set(null, ((List<?>) v).size() == 255 ? new ArrayList<String>(MyAV.templateList) : new ArrayList<Object>());
			} else if (v != null && v.getClass().isArray()) {
				f.set(null, newLike(v));
			}
		}
		MyAV.deviceUuids = Collections.synchronizedList(new ArrayList<String>());
		MyAV.activeDeviceIndex = MyAV.activeZone = MyAV.fallbackDevice = MyAV.currentDevice = MyAV.selectedInputIndex = 999;
		MyAV.extraDevice = MyAV.zoneIndex = MyAV.dlnaServerIndex = MyAV.allPlayersIndex = MyAV.lifecycleCount = MyAV.mdnsAutoDiscovery = 999;
		MyAV.hapticOn = 1;
		MyAV.forceWifi = MyAV.lastIndex = MyAV.currentProfile = MyAV.authDialogState = MyAV.menuDepth = MyAV.navDepth = MyAV.beaconMode = 0;
		MyAV.beaconDiscoveryInterval = 10;
		MyAV.lastDevice = null;
		MyAV.lastDeviceMatched = MyAV.busy = MyAV.beaconSwitching = MyAV.trialExpired = false;
		MyAV.trialVersion = 999;
		BillingChecker.billingClient = null;
		MyAV.popupWindow = null;
		MyAV.progressDialog = null;
		MyAV.setupStep = MyAV.irFound = 0;
		MyAV.scanInterval = 300;
		MyAV.countryHost = MyAV.broadcastAddress = MyAV.ssdpAddress = MyAV.beaconAddress = MyAV.mdnsAddress = MyAV.orviboServer = MyAV.lanBroadcast = "127.0.0.1";
		AppState.responseBuffers = new StringBuilder[20];
		AppState.deviceList = null;
		new InputRepository().reset();
	}

	public static boolean scanning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().startsWith("com.ixveren.myav.DeviceDiscovery.DeviceDiscoveryScanner")) {
					return true;
				}
			}
		}
		return false;
	}

	private static Object newLike(Object a) {
		int n = Array.getLength(a);
		Object b = Array.newInstance(a.getClass().getComponentType(), n);
		if (n > 0 && Array.get(a, 0) != null && Array.get(a, 0).getClass().isArray()) {
			for (int i = 0; i < n; i++) {
				Array.set(b, i, newLike(Array.get(a, 0)));
			}
		}
		return b;
	}

	/** Destroys the activity and lets its worker loops end, as closing the app does. */
	public static void stop(ActivityController<MyAV> c) throws Exception {
		c.pause().stop().destroy();
		idleFor(500);
	}

	public static ActivityController<MyAV> restart(ActivityController<MyAV> c) throws Exception {
		stop(c);
		return start();
	}

	public static void idleFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** What found gives once it is not null, the main looper idled meanwhile; after 40 s it fails, naming it and the devices' logs. */
	public static <T> T until(String what, Supplier<T> found, StandInDevice... devices) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T t = found.get();
			if (t != null) {
				return t;
			}
			Thread.sleep(100);
		}
		StringBuilder logs = new StringBuilder();
		for (StandInDevice d : devices) {
			logs.append("; device log ").append(d.log);
		}
		throw new AssertionError("no " + what + logs);
	}

	/** The view with this tag once it is on screen (or in a popup of the activity). */
	public static View waitFor(Activity a, String tag) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		View v = null;
		while (v == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			v = a.getWindow().getDecorView().findViewWithTag(tag);
			if (v == null && MyAV.popupWindow != null && MyAV.popupWindow.isShowing()) {
				v = MyAV.popupWindow.getContentView().findViewWithTag(tag);
			}
			if (v == null) {
				Thread.sleep(100);
			}
		}
		assertNotNull(tag, v);
		return v;
	}

	public static View click(Activity a, String tag) throws Exception {
		View v = waitFor(a, tag);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return v;
	}

	/** Adds the product at 127.0.0.1 through the add-device wizard: tile MANIP, its category, make and model, the IP, Connect. */
	public static void addByWizard(Activity a, String category, String make, String model) throws Exception {
		click(a, "MANIP");
		click(a, category);
		until("make " + make, () -> described(a, "MAKESELECTED%%" + make)).performClick();
		until("model " + model, () -> described(a, "MODELSELECTED%%" + model)).performClick();
		until("IP fields", () -> a.findViewById(60004));
		String[] ip = {"127", "0", "0", "1"};
		for (int i = 0; i < 4; i++) {
			((EditText) a.findViewById(60001 + i)).setText(ip[i]);
		}
		described(a, "CONNECT%%" + make + "%%" + model).performClick();
	}

	/** The view on screen with this content description, or null. */
	public static View described(Activity a, String description) {
		ArrayList<View> views = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(views, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return views.isEmpty() ? null : views.get(0);
	}

	/** Points the shipped product's port (myDB's products row) at a stand-in: a port, ":<http port>" or a websocket url. */
	public static void pointAt(Activity a, String model, String port) {
		new IrDatabaseHelper(a, "myDB", null, 1).getWritableDatabase().execSQL("UPDATE products SET port=? WHERE model=?", new Object[] {port, model});
	}

	/** Points the product's row in myDB at the stand-in device's TCP port and adds the device at 127.0.0.1 to profile 0. */
	public static int addOnStandIn(Activity a, StandInDevice d, String type, String model, String mac) {
		pointAt(a, model, "" + d.tcpPort());
		return addDevice(a, "uuid:" + type, "127.0.0.1", type, model, mac, "0", "YMANIP");
	}

	/** Adds a found device to the lists and saves them to products_found, as the add-device screens do. */
	public static int addDevice(Activity a, String uuid, String host, String type, String model, String mac, String profile, String isFixed) {
		MyAV.deviceUuids.add(uuid);
		int i = MyAV.deviceUuids.size() - 1;
		MyAV.deviceHosts.set(i, host);
		MyAV.deviceModels.set(i, type);
		MyAV.modelNames.set(i, model);
		MyAV.deviceNames.set(i, mac);
		MyAV.profileNumbers.set(i, profile == null ? null : profile + type);
		MyAV.isFixedFlags.set(i, isFixed);
		new ProductsFoundStore().rewriteProductsFound(a, a);
		return i;
	}
}
