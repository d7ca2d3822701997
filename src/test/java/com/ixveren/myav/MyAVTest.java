/*
 * Robolectric tests of how MyAV starts. The first runs on a fresh install and checks that the
 * databases are copied and that the no-devices screen names the phone's Wi-Fi address. The second
 * saves a device from a local StandInDevice and restarts the activity, then checks that the
 * device's remote is shown. The second test also checks that the app opens a TCP connection to
 * that device. Both poll with the main looper idled until views appear.
 */
package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import com.ixveren.myav_harman_trial.R;

import device.StandInDevice;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyAVTest {
	@Test
	public void firstStartCopiesDatabasesAndShowsTheNoDevicesScreen() throws Exception {
		Runs.reset(); // an earlier test's scan loop ends first; hosts on 127.0.0.1
		// The address given here must show up in the no-devices text, as checked below.
		WifiInfo wifi = ShadowWifiInfo.newInstance(); // the phone's address on the Wi-Fi
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.5.61"));
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		ActivityController<MyAV> controller = Robolectric.buildActivity(MyAV.class).setup();
		MyAV activity = controller.get();
		View main = activity.findViewById(R.id.main);
		assertNotNull(main);
		long end = System.currentTimeMillis() + 40000;
		// Startup work is posted to the main looper, so it is idled in a loop until the MANIP tile
		// appears, for up to 40 seconds.
		while (main.findViewWithTag("MANIP") == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		for (String tag : new String[] {"MANIP", "MANSEARCH", "BLSEARCH", "SETTINGS-ADV"}) {
			assertNotNull(tag, main.findViewWithTag(tag));
		}
		ArrayList<View> title = new ArrayList<View>();
		main.findViewsWithText(title, "No devices found", View.FIND_VIEWS_WITH_TEXT);
		assertTrue("the title from the dialogs database", !title.isEmpty());
		title.clear();
		main.findViewsWithText(title, "on the network of this phone (192.168.5.61).", View.FIND_VIEWS_WITH_TEXT);
		assertTrue("the phone's address in the text", !title.isEmpty());
		// Every database listed here must exist after the first start.
		for (String db : new String[] {"myDB", "myIRDB", "myuserIRDB", "products_found", "settings", "dialogs", "user_channels"}) {
			assertTrue(db, activity.getDatabasePath(db).exists());
		}
		controller.pause().stop().destroy();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "hdpi")
	public void startWithADeviceSavedInTheProfileShowsItsRemote() throws Exception {
		StandInDevice device = new StandInDevice(new File("stubs/device/files")).start(0, 0, 0);
		ActivityController<MyAV> controller = Runs.start();
		// The device is added only after the first screen is up, and the restart then has to load
		// it from what was saved.
		Runs.waitFor(controller.get(), "MANIP");
		// saved in profile 0, as the add-device screens save it
		Runs.addOnStandIn(controller.get(), device, "AVR", "AVRX1000", "02:00:00:00:00:00");
		controller = Runs.restart(controller);
		View main = controller.get().findViewById(R.id.main);
		waitUntil(() -> main.findViewWithTag("VOLUP") != null);
		for (String key : new String[] {"PWON", "PWOFF", "VOLDOWN", "MUTE", "SITV", "SIBD"}) {
			assertNotNull(key, main.findViewWithTag(key));
		}
		// The loaded device's host field must be the address it was added with.
		assertEquals("127.0.0.1", MyAV.deviceTable[0][3]);
		// Shows that the app opened a TCP connection to the device, not only that it built the
		// remote.
		waitUntil(() -> device.log.toString().contains("TCP connect"));
		Runs.stop(controller);
		device.stop();
		// Resets the shared static state so later tests start with no devices.
		Runs.reset();
	}

	private static void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		while (!done.getAsBoolean()) {
			// The deadline is checked before each poll, so a condition that is already true
			// returns at once, even with no time left.
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}
}
