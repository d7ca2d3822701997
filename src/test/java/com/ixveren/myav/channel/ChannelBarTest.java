/*
 * Tests the channel bar of a TV added on a StandInDevice that serves stubs/device/files.
 * startWithTv seeds the country preference, starts the device and the app, adds the TV and
 * restarts, so each test begins with a bar built for that TV. Helpers read the bar's buttons from
 * ChannelTopLayout, whose tags hold logo---CHSEND---number---row. Drags are driven by calling the
 * target view's own drag listener with a DragEvent built through reflection. Results are checked
 * in the device log, in the app's SQLite databases and in the bar after a restart; tearDown stops
 * the activity and the device and calls Runs.reset.
 */
package com.ixveren.myav.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipDescription;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.ResizeChanService;
import com.ixveren.myav.Runs;
import com.ixveren.myav.crypto.ChannelBuilder;
import com.ixveren.myav.crypto.TableMigrator;
import com.ixveren.myav.remote2.KeyDispatcher;

import device.StandInDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;

/** The channel bar of a TV on the stand-in device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelBarTest {
	/**
	 * Both fields are set by startWithTv, and each restart replaces the controller. tearDown stops
	 * whichever controller is current, so a test must store a restarted controller back in c.
	 */
	StandInDevice device;
	ActivityController<MyAV> c;

	/** The first start (country code as the lookup would store it, or none), then the TV added and the app restarted. */
	MyAV startWithTv(String country) throws Exception {
		return startWithTv(country, "55PFT6510", false);
	}

	/** As above for this model; with apps, its app-list url points at the stand-in's HTTP port. */
	MyAV startWithTv(String country, String model, boolean apps) throws Exception {
		// A chained assignment puts all three hosts on loopback.
		MyAV.countryHost = MyAV.logoHost = MyAV.broadcastAddress = "127.0.0.1";
		// A null country leaves the preference unset, which gives aCountryPickedInThePicker its
		// empty bar. commit writes the value before the app first reads it.
		if (country != null) {
			RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit().putString("COUNTRYCODE", country).commit();
		}
		device = new StandInDevice(new File("stubs/device/files")).start(0, 0, 0);
		c = Runs.start();
		Runs.waitFor(c.get(), "MANIP");
		if (apps) {
			// The $APPLIST rows in myDB carry port 50080. Rewriting it in code and replylogic to
			// the device's HTTP port, before the TV is added, sends the app-list fetch to the
			// device.
			SQLiteDatabase db = SQLiteDatabase.openDatabase(c.get().getDatabasePath("myDB").getPath(), null, 0);
			String port = "" + device.httpPort();
			db.execSQL("UPDATE buttons SET code=replace(code, '50080', ?), replylogic=replace(replylogic, '50080', ?) WHERE command='$APPLIST'", new Object[] {port, port});
			db.close();
		}
		// This MAC, without its colons, names the TV's own channel database,
		// device_channels_001122334466.
		Runs.addOnStandIn(c.get(), device, "TV", model, "00:11:22:33:44:66");
		c = Runs.restart(c);
		return c.get();
	}

	/** The bar's channel buttons (tag logo---CHSEND---number---row) in their order. */
	static ArrayList<View> channels(MyAV a) {
		ArrayList<View> list = new ArrayList<View>();
		ViewGroup row = a.findViewById(com.ixveren.myav.R.id.ChannelTopLayout);
		// A missing row gives an empty list, as in a start with no country.
		for (int i = 0; row != null && i < row.getChildCount(); i++) {
			list.add(row.getChildAt(i));
		}
		return list;
	}

	static String name(View channel) {
		return ((TextView) ((ViewGroup) channel).getChildAt(0)).getText().toString();
	}

	static View channel(MyAV a, String name) {
		for (View v : channels(a)) {
			if (name(v).equals(name)) {
				return v;
			}
		}
		// Fails the test with the channel's name rather than returning null.
		throw new AssertionError("no channel " + name);
	}

	/** What a drag on the screen hands the view under it (DragEvent has no public factory). */
	static DragEvent dragEvent(int action, float x, Object localState) throws Exception {
		// Takes the obtain overload with the most parameters and fills its arguments by type. The
		// first int is the action and later ints are 0; the first two floats, the position, both
		// get x. Booleans are true, the Object parameter gets the local state and a
		// ClipDescription is plain text; any other type stays null.
		Method obtain = null;
		for (Method m : DragEvent.class.getDeclaredMethods()) {
			if (m.getName().equals("obtain") && (obtain == null || m.getParameterCount() > obtain.getParameterCount())) {
				obtain = m;
			}
		}
		Class<?>[] types = obtain.getParameterTypes();
		Object[] args = new Object[types.length];
		int ints = 0, floats = 0;
		for (int i = 0; i < types.length; i++) {
			if (types[i] == int.class) {
				args[i] = ints++ == 0 ? action : 0;
			} else if (types[i] == float.class) {
				args[i] = floats++ < 2 ? x : 0f;
			} else if (types[i] == boolean.class) {
				args[i] = true;
			} else if (types[i] == Object.class) {
				args[i] = localState;
			} else if (types[i] == ClipDescription.class) {
				args[i] = new ClipDescription("", new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN});
			}
		}
		// obtain is not public, so reflection must be allowed to call it.
		obtain.setAccessible(true);
		return (DragEvent) obtain.invoke(null, args);
	}

	/** Long-presses the channel and drops it on the view with this id (on the drag listener the view holds). */
	static void dragOnto(MyAV a, View channel, int target) throws Exception {
		// The long press starts the drag, which is what makes the drop targets visible.
		channel.performLongClick();
		View t = a.findViewById(target);
		assertEquals(View.VISIBLE, t.getVisibility());
		// The listener sits in View's private mListenerInfo, so it is read by reflection and
		// called directly: first a location event, then a drop, both at x 20.
		Field info = View.class.getDeclaredField("mListenerInfo");
		info.setAccessible(true);
		Field drag = info.getType().getDeclaredField("mOnDragListener");
		drag.setAccessible(true);
		View.OnDragListener listener = (View.OnDragListener) drag.get(info.get(t));
		listener.onDrag(t, dragEvent(DragEvent.ACTION_DRAG_LOCATION, 20, channel));
		listener.onDrag(t, dragEvent(DragEvent.ACTION_DROP, 20, channel));
		Runs.idleFor(300);
	}

	boolean logged(String line) {
		// Matches a whole log line exactly, unlike a substring search.
		return new ArrayList<String>(device.log).contains(line);
	}

	@After
	public void tearDown() throws Exception {
		if (c != null) {
			Runs.stop(c);
		}
		if (device != null) {
			device.stop();
		}
		Runs.reset();
	}

	@Test
	public void theBarShowsTheCountrysChannels() throws Exception {
		MyAV a = startWithTv("GB");
		Runs.waitFor(a, " ---CHSEND---1---0");
		Runs.idleFor(1000);
		ArrayList<String> names = new ArrayList<String>();
		for (View v : channels(a)) {
			// Splitting the tag on --- puts the number at index 2; for example,
			// x---CHSEND---231---6 gives 231.
			names.add(name(v) + "=" + ((String) v.getTag()).split("---")[2]);
		}
		assertEquals("[Channel One=1, Channel Two=2, Channel Three=3, Channel Four=4, Channel One HD=101, Sianel Pedwar=104, News 24=231, Radio Four=704]", names.toString());
		screen(a, "target/screens/channel-bar.png");
		// a dragged channel shows the bin, favourite and renumber targets with their images
		channel(a, "Channel Two").performLongClick();
		Runs.idleFor(300);
		// 50036, 50039 and the first child of 50048 are the bin, favourite and renumber targets,
		// and each must have a bitmap background.
		for (View target : new View[] {a.findViewById(50036), a.findViewById(50039), ((ViewGroup) a.findViewById(50048)).getChildAt(0)}) {
			assertNotNull(((BitmapDrawable) target.getBackground()).getBitmap());
		}
		screen(a, "target/screens/channel-drag.png");
	}

	static void screen(MyAV a, String path) throws Exception {
		View root = a.getWindow().getDecorView();
		// NATIVE graphics mode makes this draw real pixels for the PNG. The folder is created
		// before the file is opened.
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		new File("target/screens").mkdirs();
		try (FileOutputStream o = new FileOutputStream(path)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	@Test
	public void aTapSendsTheChannelsDigits() throws Exception {
		MyAV a = startWithTv("GB");
		Runs.waitFor(a, " ---CHSEND---1---0");
		channel(a, "News 24").performClick();
		long end = System.currentTimeMillis() + 10000;
		// KEY_1 is the last digit of 231, so once it is logged all three keys have been sent.
		while (!logged("TCP KEY_1") && System.currentTimeMillis() < end) {
			Runs.idleFor(100);
		}
		ArrayList<String> keys = new ArrayList<String>();
		for (String l : new ArrayList<String>(device.log)) {
			if (l.startsWith("TCP KEY_")) {
				keys.add(l);
			}
		}
		assertEquals("[TCP KEY_2, TCP KEY_3, TCP KEY_1]", keys.toString());
	}

	@Test
	public void aHiddenAndARenumberedChannelStaySoAfterARestart() throws Exception {
		MyAV a = startWithTv("GB");
		Runs.waitFor(a, " ---CHSEND---1---0");
		// 50036 is the bin: the dropped channel is hidden, not removed from the bar.
		dragOnto(a, channel(a, "Channel Two"), 50036);
		assertEquals(View.GONE, channel(a, "Channel Two").getVisibility());
		dragOnto(a, channel(a, "Channel Three"), 50048);
		// Dropping on 50048 opens a dialog, and its first EditText takes the new number.
		AlertDialog renumber = ShadowAlertDialog.getLatestAlertDialog();
		findEdit(renumber.getWindow().getDecorView()).setText("33");
		renumber.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Channel Three sits at row 2, so its tag now ends ---33---2.
		Runs.waitFor(a, " ---CHSEND---33---2");

		c = Runs.restart(c);
		a = c.get();
		Runs.waitFor(a, " ---CHSEND---1---0");
		Runs.idleFor(500);
		assertEquals(View.GONE, channel(a, "Channel Two").getVisibility());
		assertEquals("33", ((String) channel(a, "Channel Three").getTag()).split("---")[2]);
		// Only the dropped channel was hidden; its neighbour stays visible.
		assertEquals(View.VISIBLE, channel(a, "Channel Four").getVisibility());
	}

	static EditText findEdit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		// Searches depth-first and returns the first EditText found, or null when the tree has
		// none.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = findEdit(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	@Test
	public void aCountryPickedInThePickerReplacesTheBarsChannels() throws Exception {
		// With no country, the bar stays empty until one is picked.
		MyAV a = startWithTv(null);
		Runs.waitFor(a, "SETTINGS-MYAV");
		Runs.idleFor(1000);
		assertEquals(0, channels(a).size());
		Runs.click(a, "SETTINGS-MYAV");
		Runs.click(a, "SETTINGS-ADV");
		Runs.click(a, "CHANGECOUNTRY");
		Runs.click(a, "CHANGECOUNTRY-GB");
		Runs.waitFor(a, " ---CHSEND---1---0");
		assertEquals(8, channels(a).size());
		assertEquals("Channel One", name(channels(a).get(0)));
		// Picking a country starts the logo service, which Robolectric only records.
		Intent logos = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ResizeChanService.class.getName(), logos.getComponent().getClassName());
	}

	/** Runs the logo service the app started (Robolectric only records a started service). */
	static void runLogoService(Intent started) throws Exception {
		assertEquals(ResizeChanService.class.getName(), started.getComponent().getClassName());
		// Builds the service and calls create and then startCommand with flags 0 and start id 1.
		// It then polls AppState.searching for up to 30 s, and a run that is still searching
		// fails.
		Robolectric.buildService(ResizeChanService.class, started).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 30000;
		do {
			Runs.idleFor(200);
		} while (AppState.searching && System.currentTimeMillis() < end);
		assertFalse(AppState.searching);
	}

	static int unscaled(MyAV a) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("user_channels").getPath(), null, 0);
		try (Cursor cur = db.rawQuery("SELECT _id FROM channels WHERE scaled='0'", null)) {
			// Counts the channels whose logo has not been scaled yet.
			return cur.getCount();
		} finally {
			// The database is closed in finally, so a failed query leaves nothing open.
			db.close();
		}
	}

	@Test
	public void theLogoServiceScalesTheCountrysLogosAndTheBarShowsThem() throws Exception {
		MyAV a = startWithTv("GB");
		Runs.waitFor(a, "SETTINGS-MYAV");
		// Binding port 0 and then closing the socket gives a port that nothing listens on, so
		// every logo fetch is refused.
		ServerSocket closed = new ServerSocket(0);
		MyAV.logoHost = "127.0.0.1:" + closed.getLocalPort();
		closed.close();
		Runs.click(a, "SETTINGS-MYAV");
		Runs.click(a, "SETTINGS-ADV");
		Runs.click(a, "CHANGECOUNTRY");
		Runs.click(a, "CHANGECOUNTRY-GB");
		Runs.waitFor(a, " ---CHSEND---1---0");
		// no logo host: the run ends quietly and leaves the logos for the next one
		runLogoService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// All 8 channels stay unscaled after the refused fetches.
		assertEquals(8, unscaled(a));

		MyAV.logoHost = "127.0.0.1:" + device.httpPort();
		Runs.click(a, "SETTINGS-MYAV");
		Runs.click(a, "SETTINGS-ADV");
		// Picking the country again queues a fresh start of the logo service, this time with a
		// reachable host.
		Runs.click(a, "CHANGECOUNTRY");
		Runs.click(a, "CHANGECOUNTRY-GB");
		runLogoService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertTrue(logged("HTTP GET /app/chan/radiofour.png"));
		assertEquals(0, unscaled(a));
		assertTrue(new File(MyAV.baseUrl + "channellogos/channelone.png").exists());

		c = Runs.restart(c);
		a = c.get();
		View one = Runs.waitFor(a, "channelone---CHSEND---1---0");
		Runs.idleFor(1000);
		// With a logo in the tag, the name label at child 0 is fully transparent.
		assertEquals(0f, ((ViewGroup) one).getChildAt(0).getAlpha(), 0);
	}

	/** The names of the channels the bar shows, once the filter has been applied. */
	static String shown(MyAV a, String expected) throws Exception {
		// Polls every 100 ms for up to 10 s and returns the last list even on a timeout, so the
		// caller's assertEquals shows what was actually shown. An expected value of "" never
		// matches, so it always waits the full 10 s.
		String names = null;
		long end = System.currentTimeMillis() + 10000;
		do {
			Runs.idleFor(100);
			ArrayList<String> list = new ArrayList<String>();
			for (View v : channels(a)) {
				if (v.getVisibility() == View.VISIBLE) {
					list.add(name(v));
				}
			}
			names = list.toString();
		} while (!names.equals(expected) && System.currentTimeMillis() < end);
		return names;
	}

	@Test
	public void theQuickSettingsFiltersShowTheirChannelsAndStayAfterARestart() throws Exception {
		MyAV a = startWithTv("GB");
		Runs.waitFor(a, " ---CHSEND---1---0");
		// 50039 is the favourite target, which is why Channel Two is what CHTYPE-FAVS shows later.
		dragOnto(a, channel(a, "Channel Two"), 50039);
		Runs.click(a, "SETTINGS-MYAV");
		Runs.click(a, "CHTYPE-RADIO");
		assertEquals("[Radio Four]", shown(a, "[Radio Four]"));
		Runs.click(a, "CHTYPE-HD");
		assertEquals("[Channel One HD]", shown(a, "[Channel One HD]"));
		Runs.click(a, "CHTYPE-FAVS");
		assertEquals("[Channel Two]", shown(a, "[Channel Two]"));
		// CHTYPE-ALL clears the type filter so that the genre filter applies on its own;
		// CHGENRE-ALL does the same before the language filter.
		Runs.click(a, "CHTYPE-ALL");
		Runs.click(a, "CHGENRE-NEWS");
		assertEquals("[News 24]", shown(a, "[News 24]"));
		Runs.click(a, "CHGENRE-ALL");
		Runs.click(a, "CHLANGUAGE-cy");
		assertEquals("[Sianel Pedwar]", shown(a, "[Sianel Pedwar]"));

		c = Runs.restart(c);
		a = c.get();
		Runs.waitFor(a, " ---CHSEND---1---0");
		// The last filter set, language cy, comes back after the restart.
		assertEquals("[Sianel Pedwar]", shown(a, "[Sianel Pedwar]"));
	}

	/** The lines KeyDispatcher sends for a channel with the TV's CHSEND row set to this form. */
	ArrayList<String> send(MyAV a, String form, String channelTag) throws Exception {
		int tv = MyAV.activeDeviceIndex;
		// deviceTable[tv][21] holds the index of the TV's CHSEND row, so this swaps the template
		// the dispatcher will read.
		MyAV.commandTable[tv][0][Integer.parseInt(MyAV.deviceTable[tv][21])] = form;
		int before = device.log.size();
		new KeyDispatcher().dispatchKey(a, a, channelTag, tv);
		ArrayList<String> sent = new ArrayList<String>();
		long end = System.currentTimeMillis() + 5000;
		// There is no early exit: the full 5 s always passes, so late lines are caught. TCP lines
		// logged after the recorded size, other than connects, are kept without their "TCP "
		// prefix.
		while (System.currentTimeMillis() < end) {
			Runs.idleFor(100);
			sent.clear();
			ArrayList<String> log = new ArrayList<String>(device.log);
			for (String l : log.subList(before, log.size())) {
				if (l.startsWith("TCP ") && !l.startsWith("TCP connect")) {
					sent.add(l.substring(4));
				}
			}
		}
		return sent;
	}

	@Test
	public void theChannelNumberFormsSendWhatTheirTemplateSays() throws Exception {
		MyAV a = startWithTv("GB");
		Runs.waitFor(a, " ---CHSEND---1---0");
		int tv = MyAV.activeDeviceIndex;
		int free = 0;
		// New rows go into the first null slot of the name column, with names in [2] and codes in
		// [0] at the same index.
		while (MyAV.commandTable[tv][2][free] != null) {
			free++;
		}
		String[][] rows = {{"CURSORENTER", "KEY_OK"}, {"CH0", "0"}, {"CH2", "2"}, {"CH3", "3"}, {"CH1", "1"}};
		for (String[] row : rows) {
			MyAV.commandTable[tv][2][free] = row[0];
			MyAV.commandTable[tv][0][free++] = row[1];
		}
		// News 24's tag carries its station id for the chanid forms. With eachnumber-ENTER, 0231
		// loses its leading zero and goes out as 2, 3 and 1 through the CH rows, followed by the
		// CURSORENTER code.
		String news = (String) channel(a, "News 24").getTag();
		// each digit, leading zeros dropped, then enter; or the digits in one code
		assertEquals("[KEY_2, KEY_3, KEY_1, KEY_OK]", send(a, "eachnumber-ENTER", "x---CHSEND---0231---5").toString());
		// eachnumber-P-; sends all four digits, the zero included, as one P...; code.
		assertEquals("[P0231;]", send(a, "eachnumber-P-;", "x---CHSEND---0231---5").toString());
		// a satellite box's number-code pair: the code in hex, in the template as it stands
		assertEquals("[SKY7d2]", send(a, "skycode-SKY<code>\r", "x---CHSEND---101-2002---0").toString());
		// the channel's station id from the channel table
		assertEquals("[TUNE0000004415]", send(a, "x-TUNE<chanidL10>", news).toString());
		// For the satellite pair 101-2002, the device gets SKY7d2, since 2002 is 7×256 + 13×16 +
		// 2, which is 7d2 in hex. The chanidL10 form left-pads station id 4415 with zeros to ten
		// digits, and the chanid form sends it unchanged.
		assertEquals("[TUNE4415]", send(a, "x-TUNE<chanid>", news).toString());
	}

	@Test
	public void aChannelDraggedToAnotherPlaceKeepsItAfterARestart() throws Exception {
		MyAV a = startWithTv("GB");
		Runs.waitFor(a, " ---CHSEND---1---0");
		View radio = channel(a, "Radio Four");
		radio.performLongClick();
		ViewGroup row = a.findViewById(com.ixveren.myav.R.id.ChannelTopLayout);
		Field info = View.class.getDeclaredField("mListenerInfo");
		info.setAccessible(true);
		Field drag = info.getType().getDeclaredField("mOnDragListener");
		drag.setAccessible(true);
		View.OnDragListener listener = (View.OnDragListener) drag.get(info.get(row));
		// Two pixels past the second button's left edge, so the drop lands in place 1.
		float x = row.getChildAt(1).getLeft() + 2;
		listener.onDrag(row, dragEvent(DragEvent.ACTION_DRAG_LOCATION, x, radio));
		listener.onDrag(row, dragEvent(DragEvent.ACTION_DROP, x, radio));
		// Radio Four moves from last to second and the others shift down one place; userorder is
		// rewritten from 0 to 7 to match.
		assertEquals("Radio Four", name(channels(a).get(1)));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("user_channels").getPath(), null, 0);
		ArrayList<String> order = new ArrayList<String>();
		try (Cursor cur = db.rawQuery("SELECT name, userorder FROM channels ORDER BY userorder", null)) {
			while (cur.moveToNext()) {
				order.add(cur.getString(0) + "=" + cur.getString(1));
			}
		}
		db.close();
		assertEquals("[Channel One=0, Radio Four=1, Channel Two=2, Channel Three=3, Channel Four=4, Channel One HD=5, Sianel Pedwar=6, News 24=7]", order.toString());

		c = Runs.restart(c);
		a = c.get();
		Runs.waitFor(a, " ---CHSEND---1---0");
		// With "" as the expected value, shown waits out its 10 s and returns the order the
		// restarted bar shows.
		assertEquals("[Channel One, Radio Four, Channel Two, Channel Three, Channel Four, Channel One HD, Sianel Pedwar, News 24]", shown(a, ""));
	}

	@Test
	public void aTvsOwnChannelListFillsItsChannelDatabaseAndTheBar() throws Exception {
		MyAV a = startWithTv("GB", "55PUS7100", false);
		// The device answers only after the TV's CHANLIST? request is logged, and the reply ends
		// with \r.
		Runs.until("the channel list asked for", () -> logged("TCP CHANLIST?") ? true : null, device);
		device.send("[{\"sid\":\"4164\",\"num\":\"1\",\"name\":\"Channel One\"},{\"sid\":\"9001\",\"num\":\"7\",\"name\":\"Local Seven\"}]\r");
		Runs.waitFor(a, "channelone---CHSEND---1---0");
		assertEquals("[Channel One, Local Seven]", shown(a, "[Channel One, Local Seven]"));
		// The list goes into the per-TV database named after the MAC. The reply carries no genre,
		// yet the row for sid 4164 holds ENTERTAINMENT.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("device_channels_001122334466").getPath(), null, 0);
		try (Cursor cur = db.rawQuery("SELECT genre FROM channels WHERE stationid='4164'", null)) {
			cur.moveToFirst();
			assertEquals("ENTERTAINMENT", cur.getString(0));
		}
		db.close();
	}

	@Test
	public void aTvsAppListFillsItsAppsColumnAndTheRefreshFetchesItAgain() throws Exception {
		MyAV a = startWithTv("GB", "55PFT6510", true);
		Runs.waitFor(a, " ---CHSEND---1---0");
		String all = "[Channel One, Channel Two, Channel Three, Channel Four, Channel One HD, Sianel Pedwar, News 24, Radio Four, Netflix, YouTube]";
		assertEquals(all, shown(a, all));
		channel(a, "YouTube").performClick();
		long end = System.currentTimeMillis() + 10000;
		// Netflix and YouTube come from the app list fetched from the device. A tap on YouTube
		// sends its app id, 0000000000000002, together with its name.
		while (!logged("TCP APP_LAUNCH 0000000000000002 YouTube") && System.currentTimeMillis() < end) {
			Runs.idleFor(100);
		}
		assertTrue(logged("TCP APP_LAUNCH 0000000000000002 YouTube"));

		// the APPLIST tile (shown with the apps' genre) drops the apps column; the rebuild fetches the list again
		Runs.click(a, "SETTINGS-MYAV");
		// the device settings' channel filters: favourites, TV, radio and apps show their images
		for (String filter : new String[] {"CHTYPE-FAVS", "CHTYPE-TV", "CHTYPE-RADIO", "CHTYPE-APP"}) {
			// Index 2 of the compound drawables is the right-hand one, where each filter's image
			// must be.
			assertNotNull(filter, ((TextView) Runs.waitFor(a, filter)).getCompoundDrawables()[2]);
		}
		// The filters' container two levels up is scrolled to FAVS so that the screenshot shows
		// the filters.
		View favs = Runs.waitFor(a, "CHTYPE-FAVS");
		((View) favs.getParent().getParent()).scrollTo(favs.getLeft(), 0);
		screen(a, "target/screens/channel-filters.png");
		Runs.click(a, "CHGENRE-APP");
		assertEquals("[Netflix, YouTube]", shown(a, "[Netflix, YouTube]"));
		Runs.click(a, "SETTINGS-MYAV");
		Runs.click(a, "SETTINGS-ADV");
		Runs.click(a, "APPLIST");
		end = System.currentTimeMillis() + 20000;
		long fetches = 0;
		// Counts app-list GETs. One came at start-up, so a count of 2 means the APPLIST press
		// fetched the list again.
		while ((fetches = new ArrayList<String>(device.log).stream().filter(l -> l.startsWith("HTTP GET /udap/api/data")).count()) < 2 && System.currentTimeMillis() < end) {
			Runs.idleFor(100);
		}
		assertEquals(2, fetches);
		assertEquals("[Netflix, YouTube]", shown(a, "[Netflix, YouTube]"));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("user_channels").getPath(), null, 0);
		// The per-model column APPS_55PFT6510 holds each app's id, and Netflix's is
		// 0000000000000001.
		try (Cursor cur = db.rawQuery("SELECT APPS_55PFT6510 FROM channels WHERE name='Netflix'", null)) {
			cur.moveToFirst();
			assertEquals(1, cur.getCount());
			assertEquals("0000000000000001", cur.getString(0));
		}
		db.close();
	}

	/** The rows an app list in this form gives the TV's apps column (name, id, logo); the column is dropped again after. */
	static String appRows(MyAV a, String list, String form) {
		// buildChannels fills the current TV's apps column from this list, using the handler named
		// by form.
		new ChannelBuilder().buildChannels(a, a, MyAV.activeDeviceIndex, list, form, null, null, null, 0);
		ArrayList<String> rows = new ArrayList<String>();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("user_channels").getPath(), null, 0);
		try (Cursor cur = db.rawQuery("SELECT name, APPS_55PFT6510, logo FROM channels WHERE APPS_55PFT6510 IS NOT NULL ORDER BY _id", null)) {
			while (cur.moveToNext()) {
				rows.add(cur.getString(0) + " " + cur.getString(1) + " " + cur.getString(2));
			}
		}
		db.close();
		// Dropping the column lets the next call start with none of this call's app rows.
		new TableMigrator().dropColumn(a, "user_channels", "channels", "APPS_55PFT6510");
		return rows.toString();
	}

	@Test
	public void theRokuAndSonyAppListFormsGiveEachAppItsIdAndIcon() throws Exception {
		MyAV a = startWithTv("GB");
		Runs.waitFor(a, " ---CHSEND---1---0");
		// Roku: the icon is asked of the device whose MAC the handler is given, on its ECP port
		assertEquals("[Netflix 12 http://127.0.0.1:8060/query/icon/12, Hulu 2285 http://127.0.0.1:8060/query/icon/2285]",
				appRows(a, "<apps><app id=\"12\" type=\"appl\">Netflix</app><app id=\"2285\" type=\"appl\">Hulu</app></apps>", "ROKUXMLHandler"));
		// Sony: records of child elements; an app without an icon gets no logo
		assertEquals("[Netflix netflix http://tv/icons/netflix.png, BBC iPlayer iplayer null]",
				appRows(a, "<apps><app><id>netflix</id><title>Netflix</title><icon>http://tv/icons/netflix.png</icon></app>"
						+ "<app><id>iplayer</id><title>BBC iPlayer</title></app></apps>", "SONYBDPXMLHandler"));
	}
}
