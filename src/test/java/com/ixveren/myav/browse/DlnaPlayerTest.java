package com.ixveren.myav.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.Runs;
import com.ixveren.myav.DeviceDiscovery.UpnpResponseParser;
import com.ixveren.myav.upnp.parse.ListFinder;

import device.StandInDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A media server and a receiver (renderer) found on the network, both on one stand-in device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land-hdpi")
public class DlnaPlayerTest {
	StandInDevice device;
	ActivityController<MyAV> controller;
	MyAV activity;

	@After
	public void stop() throws Exception {
		Runs.stop(controller);
		device.stop();
	}

	@Test
	public void theDlnaKeyBrowsesTheServerAndTracksPlayOnTheReceiver() throws Exception {
		ViewGroup grid = openPlayer();
		// The grid's first button is the Albums folder and its last the Evening track; buttons 1
		// and 2 are Morning and Noon.
		assertEquals("Albums", text(grid, 0));
		assertEquals("Evening", text(grid, 3));
		Runs.idleFor(500);
		screen("target/screens/dlna-player.png");

		// a tap on a track plays it on the renderer, then skip-forward plays the next
		tap(grid.getChildAt(2), 0);
		waitFor("Noon played", () -> played("12") ? true : null);
		assertTrue(device.log.toString(), played("12"));
		// View 50104 shows the title of the track now playing.
		waitFor("now playing", () -> ((android.widget.TextView) activity.findViewById(50104)).getText().toString().contains("Noon") ? true : null);
		// Skip-forward moves from Noon (12) to the next track, Evening (13).
		activity.findViewById(android.R.id.content).findViewWithTag("skipforward").performClick();
		waitFor("Evening played", () -> played("13") ? true : null);

		// long press on the first track: "Add to new playlist" plays it alone
		tap(grid.getChildAt(1), 900);
		View add = waitFor("track menu", () -> MyAV.popupWindow.getContentView().findViewWithTag("ADDTONEWPLAYLIST-11&lt&pt0"));
		add.performClick();
		waitFor("Morning played", () -> played("11") ? true : null);
		// View 50106 lists the new playlist, which holds only Morning.
		ListView list = activity.findViewById(50106);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Morning", list.getAdapter().getItem(0));
	}

	@Test
	public void leftThroughAvhomeThePlayerOpensAgainFromTheReceiversRemote() throws Exception {
		openPlayer();
		Runs.click(activity, "AVHOME");
		// The server was picked during openPlayer, so the DLNA key shows the root grid again
		// without the server list.
		Runs.click(activity, "NOCODE-DLNA");
		waitFor("folder listed again", () -> {
			ViewGroup g = activity.findViewById(50100);
			return g != null && g.getChildCount() == 4 ? g : null;
		});
	}

	@Test
	public void theBackKeyInAFolderShowsItsParent() throws Exception {
		ViewGroup grid = openPlayer();
		// Button 0 is the Albums folder.
		tap(grid.getChildAt(0), 0);
		// the stand-in answers every folder with the root's rows, none of which is in "1"
		waitFor("Albums opened", () -> new ListFinder().findRow("[1]"));
		Runs.idleFor(300);
		assertEquals(0, ((ViewGroup) activity.findViewById(50100)).getChildCount());
		// Back lists the parent again: root "0" with its four buttons, and the transport keys
		// still shown.
		activity.onBackPressed();
		ViewGroup parent = waitFor("parent listed", () -> {
			ViewGroup g = activity.findViewById(50100);
			return g != null && g.getChildCount() == 4 ? g : null;
		});
		assertEquals("0", MyAV.currentFolder);
		assertEquals("Albums", text(parent, 0));
		assertTrue(activity.findViewById(android.R.id.content).findViewWithTag("skipforward") != null);
	}

	/** The server and the receiver found, the receiver's DLNA key pressed and the stand-in's server picked: the grid of its root folder. */
	ViewGroup openPlayer() throws Exception {
		MyAV.countryHost = "127.0.0.1";
		// dlnaUrl is a String, and Runs.reset leaves it alone, so it is cleared here by hand.
		MyAV.dlnaUrl = null; // no server picked yet in a new process
		MyAV.broadcastAddress = "127.0.0.1";
		device = new StandInDevice(new File("stubs/device/media")).start(0, 0, 0);
		controller = Runs.start();
		activity = controller.get();
		Runs.waitFor(activity, "MANIP");
		SQLiteDatabase db = new IrDatabaseHelper(activity, "myDB", null, 1).getWritableDatabase();
		db.execSQL("UPDATE products SET port=? WHERE make='DENON' AND type='AVR'", new Object[] {"" + device.tcpPort()});
		Cursor c = db.rawQuery("SELECT model FROM products WHERE make='DENON' AND type='AVR'", null);
		c.moveToFirst();
		final String model = c.getString(0);
		c.close();

		// the server and the renderer answer the search
		found("standin-media", "/server.xml");
		found("standin-renderer", "/renderer.xml");
		waitFor("both described", () -> MyAV.contentDirectories.contains(":" + device.httpPort() + "/cd/control")
				&& MyAV.upnpTransports.contains(":" + device.httpPort() + "/avt/control") ? true : null);
		// the receiver, saved on an earlier start, is on the same host; at this start it takes the
		// renderer's AVTransport
		Runs.addDevice(activity, "uuid:avr", "127.0.0.1", "AVR", model, "00:05:cd:00:00:01", "0", "YMANIP");
		// The restart clears the in-memory lists, so the receiver is loaded from products_found as
		// on a real later start.
		controller = Runs.restart(controller);
		activity = controller.get();
		View dlnaKey = Runs.waitFor(activity, "NOCODE-DLNA");
		dlnaKey.performClick();

		// no default server yet: the server list; pick the stand-in's
		View server = waitFor("server row", () -> MyAV.popupWindow == null ? null
				: MyAV.popupWindow.getContentView().findViewWithTag("PRODUCTPICKED-999-" + MyAV.contentDirectories.indexOf(":" + device.httpPort() + "/cd/control")));
		server.performClick();
		// The root folder is loaded once grid 50100 has its four buttons.
		return waitFor("folder listed", () -> {
			ViewGroup g = activity.findViewById(50100);
			return g != null && g.getChildCount() == 4 ? g : null;
		});
	}

	/** A search reply from the stand-in, as the discovery listener hands it on. */
	void found(String uuid, String location) {
		new UpnpResponseParser().parseUpnpResponse(activity, 3000, "HTTP/1.1 200 OK\r\nLOCATION: http://127.0.0.1:" + device.httpPort()
				+ location + "\r\nUSN: uuid:" + uuid + "::upnp:rootdevice\r\n\r\n", "/127.0.0.1", null);
	}

	/** SetAVTransportURI with the track's URL, then Play, logged by the renderer. */
	boolean played(String id) {
		List<String> log = new ArrayList<String>(device.log);
		for (int i = 0; i < log.size(); i++) {
			// A Play counts only when it comes after the SetAVTransportURI for this track's URL; a
			// Play logged earlier does not.
			if (log.get(i).contains("#SetAVTransportURI") && log.get(i).contains("<CurrentURI>http://127.0.0.1/media/" + id + ".mp3</CurrentURI>")) {
				for (int j = i + 1; j < log.size(); j++) {
					if (log.get(j).startsWith("HTTP POST /avt/control") && log.get(j).contains("#Play")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	void tap(View v, long holdMillis) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Down, then the main looper's clock is moved on in 250 ms steps for the hold, then up;
		// with a hold of 0 one step still runs.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		long end = System.currentTimeMillis() + holdMillis;
		while (System.currentTimeMillis() < end) {
			// idleFor advances the paused looper's clock, so a pending long-press callback fires
			// during the hold.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(250);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(ViewGroup grid, int i) {
		return ((Button) grid.getChildAt(i)).getText().toString();
	}

	void screen(String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size, so the view must already be laid out.
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		new File("target/screens").mkdirs();
		try (FileOutputStream o = new FileOutputStream(path)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	<T> T waitFor(String what, Supplier<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		T v;
		// Polls until the condition is non-null, idling the main looper each turn; after 40 s it
		// fails and shows the device log.
		while ((v = condition.get()) == null) {
			assertTrue(what + "; device log " + device.log, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		return v;
	}
}
