package com.ixveren.myav.remote2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.Runs;
import com.ixveren.myav.crypto.DeviceLoader;
import com.ixveren.myav_harman_trial.R;

import device.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Keys of a device's remote screen reach the stand-in device, and its replies fill the readout. */
@RunWith(RobolectricTestRunner.class)
public class RemoteKeysTest {
	StandInDevice device;
	View main;

	@Test
	public void keysReachTheDeviceAndItsRepliesShowOnTheRemote() throws Exception {
		MyAV.broadcastAddress = "127.0.0.1";
		device = new StandInDevice(new File("stubs/device/files")).start(0, 0, 0);
		ActivityController<MyAV> controller = Runs.start();
		MyAV activity = controller.get();
		main = activity.findViewById(R.id.main);
		waitFor(() -> main.findViewWithTag("MANIP") != null);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("myDB").getPath(), null, 0);
		db.execSQL("UPDATE products SET port=? WHERE make=?", new Object[] {"" + device.tcpPort(), "DENON"});
		db.execSQL("UPDATE products SET port=? WHERE make=?", new Object[] {":" + device.httpPort(), "YAMAHA"});
		String denon = model(db, "DENON");
		String yamaha = model(db, "YAMAHA");
		db.close();

		load(activity, denon);
		waitFor(() -> logged("TCP PW?") && logged("TCP MV?") && logged("TCP SI?"));
		device.send("MV45\r");
		waitFor(() -> "45".equals(readout()));

		main.findViewWithTag("PWON").performClick();
		waitFor(() -> logged("TCP PWON"));
		View mute = main.findViewWithTag("MUTE");
		mute.performClick();
		waitFor(() -> logged("TCP MUON"));
		mute.performClick();
		waitFor(() -> logged("TCP MUOFF"));

		View volUp = main.findViewWithTag("VOLUP");
		// A held VOLUP is pressed down, given 700 ms of main-looper time, then released. The hold
		// must produce exactly three MVUP lines, so any change to the repeat timing changes this
		// count.
		volUp.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		volUp.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor(() -> count("TCP MVUP") == 3);

		// Loading the second model switches the same remote to the HTTP device, whose reply to the
		// volume query must show as -35.5.
		load(activity, yamaha);
		waitFor(() -> logged("HTTP POST /api/volume get") && "-35.5".equals(readout()));
		main.findViewWithTag("VOLUP").performClick();
		waitFor(() -> logged("HTTP POST /api/volume up"));

		Runs.stop(controller);
		device.stop();
	}

	@Test
	@Config(qualifiers = "hdpi") // density2 1.5: the wizard's screens handle above and below 1, not 1 itself
	public void aPlayerAddedByTheWizardGetsItsKeysOverUdp() throws Exception {
		ActivityController<MyAV> controller = startWithAPlayer();
		MyAV activity = controller.get();
		Runs.click(activity, "POWER");
		Runs.until("the key over UDP", () -> logged("UDP POWER<0D>") ? true : null, device);
		Runs.stop(controller);
		device.stop();
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void removingTheOnlyDeviceLeavesTheScreenWithoutADevice() throws Exception {
		ActivityController<MyAV> controller = startWithAPlayer();
		MyAV activity = controller.get();
		Runs.waitFor(activity, "POWER");
		Runs.click(activity, "SETTINGS-MYAV");
		Runs.click(activity, "SETTINGS-ADV");
		Runs.click(activity, "REMOVEDEV");
		View screen = activity.findViewById(R.id.main);
		Runs.until("the screen without a remote", () -> screen.findViewWithTag("POWER") == null && screen.findViewWithTag("SETTINGS-ADV") != null ? true : null, device);
		// activeDeviceIndex is pinned to 999 once no device is left.
		assertEquals(999, MyAV.activeDeviceIndex);
		Runs.stop(controller);
		device.stop();
	}

	/** A new start with the stand-in device added through the wizard as GENERIC MEDIAPLAYER1 on its UDP port. */
	ActivityController<MyAV> startWithAPlayer() throws Exception {
		device = new StandInDevice(new File("stubs/device/files")).start(0, 0, 0);
		ActivityController<MyAV> controller = Runs.start();
		Runs.waitFor(controller.get(), "MANIP");
		Runs.pointAt(controller.get(), "MEDIAPLAYER1", "" + device.udpPort());
		Runs.addByWizard(controller.get(), "STREAMER,IPTV", "GENERIC", "MEDIAPLAYER1");
		return controller;
	}

	/** As the add-device wizard's Connect does: DeviceLoader on a worker thread, for 127.0.0.1. */
	void load(final MyAV activity, final String model) throws Exception {
		// DeviceLoader runs off the main thread, as in the wizard. Waiting for both the thread's
		// end and the VOLUP key makes sure the remote has been built.
		Thread t = new Thread() {
			public void run() {
				new DeviceLoader().loadDevice(activity, activity, "127.0.0.1", model, "AVR", model, "",
						"", "00:11:22:33:44:55", null, true, 0);
			}
		};
		t.start();
		waitFor(() -> !t.isAlive() && main.findViewWithTag("VOLUP") != null);
	}

	String model(SQLiteDatabase db, String make) {
		// Takes the model from the first row for the make; try-with-resources closes the cursor.
		try (Cursor c = db.rawQuery("SELECT model FROM products WHERE make=?", new String[] {make})) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	String readout() {
		// Returns null while the view with id 50026 is not on screen, so a waitFor on it keeps
		// polling instead of throwing.
		TextView v = main.findViewById(50026);
		return v == null ? null : v.getText().toString();
	}

	boolean logged(String line) {
		// Searches a copy of the log taken at call time.
		return new ArrayList<String>(device.log).contains(line);
	}

	int count(String line) {
		int n = 0;
		for (String l : new ArrayList<String>(device.log)) {
			// Counts exact matches only, so a held key's repeats are counted one by one.
			n += l.equals(line) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Polls for up to 30 s, running pending main-looper work and then sleeping 50 ms each round. A
	 * timeout fails with the device's log in the message.
	 */
	void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out; device log " + device.log, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
