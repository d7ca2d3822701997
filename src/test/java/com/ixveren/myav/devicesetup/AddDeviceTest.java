/*
 * Drives the add-device flow in Robolectric against a StandInDevice whose TCP and HTTP ports are
 * written into the AVRX1000 product row, so the app connects to that local device. Each test
 * starts the device and the MyAV activity in start and waits for startup to finish. stop tears
 * both down, and Runs.reset runs between tests. Work runs off the main thread and posts back to
 * the UI, so every check polls through waitFor, which idles the main looper between tries. The
 * tests cover the wizard's resulting remote and productsfound row, the model search filter, and
 * the connector's handling of a host that answers and one that does not.
 */
package com.ixveren.myav.devicesetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.Runs;
import com.ixveren.myav.buttons.listeners.ButtonActionHandler;
import com.ixveren.myav.setup.AppStartup;
import com.ixveren.myav_harman_trial.R;

import device.StandInDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The add-device wizard (tile MANIP) against the stand-in device on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "hdpi") // density2 1.5: the screens handle above and below 1, not 1 itself
public class AddDeviceTest {
	/**
	 * Its log records what the device saw: HTTP requests and TCP connects, which the assertions
	 * search.
	 */
	private StandInDevice device;
	private ActivityController<MyAV> controller;
	private MyAV activity;
	private View main;

	@Before
	public void start() throws Exception {
		// The bound ports are not fixed here; they are read back with tcpPort() and httpPort()
		// when the product row is rewritten.
		device = new StandInDevice(new File("stubs/device/files")).start(0, 0, 0);
		controller = Runs.start();
		activity = controller.get();
		main = activity.findViewById(R.id.main);
		// The lambda returns null rather than false because waitFor only treats null as "not yet";
		// a Boolean false would end the wait as if found.
		waitFor("setup", 40000, () -> AppStartup.setupComplete && AppState.pinStatus >= 9 ? true : null);
		// Points the model's product row at the device: port becomes the TCP port as text, and
		// xmladdr becomes ":" + HTTP port + "/description.xml". For HTTP port 41234 that is
		// ":41234/description.xml", which the test later expects as "HTTP GET /description.xml" in
		// the device log.
		new IrDatabaseHelper(activity, "myDB", null, 1).getWritableDatabase().execSQL("UPDATE products SET port=?, xmladdr=? WHERE model=?",
				new Object[] {"" + device.tcpPort(), ":" + device.httpPort() + "/description.xml", "AVRX1000"});
	}

	@After
	public void stop() throws Exception {
		// The activity is stopped before the device, and Runs.reset runs only after both are down.
		Runs.stop(controller);
		device.stop();
		Runs.reset();
	}

	@Test
	public void wizardAddsTheDeviceAtItsIpAndShowsItsRemote() throws Exception {
		// Picks category AVR, make DENON and model AVRX1000 in that order.
		Runs.addByWizard(activity, "AVR", "DENON", "AVRX1000");

		waitForTheRemoteAfterTheProfileReload();
		// Each key must be a tagged view inside main; the key is the assertion message, so a
		// failure names the missing one.
		for (String key : new String[] {"PWON", "PWOFF", "VOLDOWN", "MUTE", "SITV", "SIBD"}) {
			assertNotNull(key, main.findViewWithTag(key));
		}
		// The first check matches a whole log line; the second matches a substring of the joined
		// log, so any line containing "TCP connect" passes.
		assertTrue(device.log.toString(), device.log.contains("HTTP GET /description.xml"));
		assertTrue(device.log.toString(), device.log.toString().contains("TCP connect"));
		Cursor c = new IrDatabaseHelper(activity, "products_found", null, 1).getReadableDatabase()
				.rawQuery("SELECT ip, modelname, type, make, isfixed FROM productsfound", null);
		assertTrue(c.moveToFirst());
		// Joins the five columns with spaces so one assertion reports them all; isfixed is
		// expected to read YMANIP.
		assertEquals("127.0.0.1 AVRX1000 AVR DENON YMANIP", c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getString(4));
		c.close();

		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and native graphics mode lets draw
		// produce real pixels for the PNG.
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		new File("target/screens").mkdirs();
		try (FileOutputStream o = new FileOutputStream("target/screens/remote.png")) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	@Test
	public void searchFieldListsModelsStartingWithTheTextLessDashesSpacesUnderscores() throws Exception {
		// A detached View with the tile's tag and content description "0" is enough to call the
		// click listener directly, without the tile being on screen.
		View tile = new View(activity);
		tile.setTag("MANIP");
		tile.setContentDescription("0");
		new ButtonActionHandler().clickListener.onClick(tile);
		// Each waitFor returns the view it found, so the click goes to exactly the view that
		// appeared.
		waitFor("category", 5000, () -> (View) main.findViewWithTag("AVR")).performClick();
		waitFor("make", 10000, () -> Runs.described(activity, "MAKESELECTED%%DENON")).performClick();
		waitFor("model", 10000, () -> Runs.described(activity, "MODELSELECTED%%AVRX1000"));
		// View id 60007 is taken as the model search field.
		EditText search = activity.findViewById(60007);
		// "X1000" is not the start of "AVRX1000", so that model must leave the list.
		search.setText("X1000");
		// The list must also show no "LOADING" text, so a list still being filled does not count
		// as empty.
		waitFor("no model", 10000, () -> Runs.described(activity, "MODELSELECTED%%AVRX1000") == null && byText("LOADING") == null ? true : null);
		// With dashes, spaces and underscores dropped, "AVR-X 1_0" becomes "AVRX10", a prefix of
		// "AVRX1000", so the model returns.
		search.setText("AVR-X 1_0");
		waitFor("model again", 10000, () -> Runs.described(activity, "MODELSELECTED%%AVRX1000"));
	}

	@Test
	public void connectorAddsAHostThatAnswersAndNotOneThatDoesNot() throws Exception {
		// Opens the IP entry screen first so view 60009, read as the status text, exists before
		// connecting.
		new IpAddressScreen().showIpAddressEntry(activity, activity, "AVRX1000", "DENON");
		TextView status = activity.findViewById(60009);
		String port = "" + device.tcpPort();
		new DeviceConnector().connect(activity, activity, "DENON", "AVRX1000", "127.0.0.2", null, port, "AVR");
		waitFor("dead", 20000, () -> status.getText().toString().contains("appears to be dead") ? true : null);
		assertTrue(MyAV.deviceUuids.isEmpty());

		new DeviceConnector().connect(activity, activity, "DENON", "AVRX1000", "127.0.0.1", null, port, "AVR");
		waitFor("added", 20000, () -> status.getText().toString().contains("Success! Adding to MyAV") ? true : null);
		waitForTheRemoteAfterTheProfileReload();
		// Finds the new device's slot through deviceMac and then reads each parallel list at that
		// index. Here the make comes from deviceControlUrls and the type from deviceModels.
		int i = MyAV.deviceUuids.indexOf(MyAV.deviceMac);
		assertEquals("127.0.0.1 AVRX1000 DENON AVR YMANIP", MyAV.deviceHosts.get(i) + " " + MyAV.modelNames.get(i) + " "
				+ MyAV.deviceControlUrls.get(i) + " " + MyAV.deviceModels.get(i) + " " + MyAV.isFixedFlags.get(i));
	}

	/** An add ends in ProfileSwitcher, which sets the session timeout; the scan then loads the device. */
	private void waitForTheRemoteAfterTheProfileReload() throws Exception {
		// All three must hold at once: session timeout 1800, pinStatus 11 and a VOLUP view in
		// main.
		waitFor("the remote", 60000, () -> MyAV.sessionTimeout == 1800 && AppState.pinStatus == 11
				&& main.findViewWithTag("VOLUP") != null ? true : null);
	}

	/**
	 * Returns the first view in main showing this text, or null, so waitFor can wait for a text to
	 * disappear.
	 */
	private View byText(String text) {
		ArrayList<View> views = new ArrayList<View>();
		main.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		return views.isEmpty() ? null : views.get(0);
	}

	private static <T> T waitFor(String what, long millis, Supplier<T> found) throws Exception {
		// The deadline uses wall-clock time, so the real sleeps below count toward it.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Runs queued main-thread work before each check so posted UI changes become visible.
			shadowOf(Looper.getMainLooper()).idle();
			T t = found.get();
			if (t != null) {
				return t;
			}
			// short, as layouts the device loads post may meet a profile switch resetting the tables
			Thread.sleep(20);
		}
		// Fails with what was awaited and the limit, e.g. "no setup in 40000 ms".
		throw new AssertionError("no " + what + " in " + millis + " ms");
	}
}
