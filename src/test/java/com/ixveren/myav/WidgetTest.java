package com.ixveren.myav;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.ixveren.myav.DeviceDiscovery.UpnpListener;
import com.ixveren.myav_harman_trial.R;

import device.StandInDevice;

import java.io.File;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The home-screen widget and the UPnP listener's notification: their buttons reach the device through NoteListener. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	StandInDevice receiver;
	StandInDevice player;
	ActivityController<MyAV> controller;
	MyAV activity;
	int avr, bdp;

	/** A receiver and a player saved on an earlier start, both on stand-in devices. */
	@Before
	public void addDevices() throws Exception {
		MyAV.countryHost = "127.0.0.1";
		MyAV.broadcastAddress = "127.0.0.1";
		receiver = new StandInDevice(new File("stubs/device/files")).start(0, 0, 0);
		player = new StandInDevice(new File("stubs/device/files")).start(0, 0, 0);
		controller = Runs.start();
		activity = controller.get();
		Runs.waitFor(activity, "MANIP");
		// deviceUuids was emptied by Runs.start, so the receiver lands at index 0 and the player
		// at 1, each with profile "0" plus its type, for example "0AVR".
		Runs.addOnStandIn(activity, receiver, "AVR", "AVRX1000", "00:05:cd:00:00:01");
		Runs.addOnStandIn(activity, player, "BDP", "BDP103", "00:20:5c:00:00:02");
		// The restart runs Runs.reset, which empties the in-memory lists, so the two devices come
		// back only from what addDevice saved to products_found.
		Runs.stop(controller);
		controller = Runs.start();
		activity = controller.get();
		// activeZone leaves its reset value 999 and row 1 of deviceTable fills once both devices
		// are loaded; the supplier gives true or null because until stops only on a non-null
		// value.
		waitFor("both loaded", () -> MyAV.activeZone != 999 && MyAV.deviceTable[1][2] != null ? true : null);
		avr = MyAV.activeZone;
		// The devices sit at indexes 0 and 1, so 1 - avr is the other one: avr 0 gives bdp 1.
		bdp = 1 - avr;
	}

	@After
	public void stop() throws Exception {
		Runs.stop(controller);
		receiver.stop();
		player.stop();
	}

	@Test
	public void widgetAndNotificationButtonsReachTheReceiver() throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(activity);
		// A widget is created from WidgetListener and its layout, and getViewFor gives the
		// inflated view whose buttons can be clicked.
		View widget = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(WidgetListener.class, R.layout.widget_layout));
		press(widget, R.id.volUp, "MVUP");
		press(widget, R.id.volDown, "MVDOWN");
		press(widget, R.id.mute, "MUON");
		// The mute button toggles: the first press sends MUON, the second MUOFF.
		press(widget, R.id.mute, "MUOFF");
		press(widget, R.id.chanup, "TPANUP");
		press(widget, R.id.chandown, "TPANDOWN");
		press(widget, R.id.powerOn, "PWON");
		// press checks only the receiver, so this line confirms power-on also reached the player.
		waitFor("the player on", () -> player.log.contains("TCP PWON") ? true : null);
		press(widget, R.id.powerOff, "PWSTANDBY");
		widget.findViewById(R.id.MyAVlogo).performClick();
		assertEquals(MyAV.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

		UpnpListener service = Robolectric.buildService(UpnpListener.class).create().startCommand(0, 1).get();
		Notification note = shadowOf(service).getLastForegroundNotification();
		// apply inflates the notification's RemoteViews into real views, so their buttons can be
		// clicked like the widget's.
		View buttons = note.contentView.apply(activity, null);
		receiver.log.clear();
		press(buttons, R.id.volUp, "MVUP");
		press(buttons, R.id.volDown, "MVDOWN");
		press(buttons, R.id.powerOn, "PWON");
		press(buttons, R.id.powerOff, "PWSTANDBY");
		// Close ends the process (System.exit in NoteListener), so it is not pressed here.
	}

	/** Volume keys go to the zone, else the fallback device, else the active device; channel keys to the active device. */
	@Test
	public void noteListenerPicksTheZoneTheFallbackOrTheActiveDevice() throws Exception {
		// A zone is set, so VOLUP goes to avr even though the fallback and the active device are
		// both bdp.
		route(avr, bdp, bdp, "VOLUP", "MVUP");
		// No zone (999), so the fallback avr gets VOLDOWN; on the next line both are 999 and the
		// active avr gets MUTE.
		route(999, avr, bdp, "VOLDOWN", "MVDOWN");
		route(999, 999, avr, "MUTE", "MUON");
		// Channel keys ignore the zone and the fallback (both bdp here) and go to the active
		// device, avr.
		route(bdp, bdp, avr, "CHANNELUP", "TPANUP");
	}

	void route(int zone, int fallback, int active, String action, String command) throws Exception {
		MyAV.activeZone = zone;
		MyAV.fallbackDevice = fallback;
		MyAV.activeDeviceIndex = active;
		int before = count(command);
		activity.sendBroadcast(new Intent(activity, NoteListener.class).putExtra("do_action", action));
		waitFor(command, () -> count(command) > before ? true : null);
	}

	void press(View remote, int button, String command) throws Exception {
		int before = count(command);
		remote.findViewById(button).performClick();
		waitFor(command, () -> count(command) > before ? true : null);
	}

	int count(String command) {
		synchronized (receiver.log) {
			return (int) receiver.log.stream().filter(("TCP " + command)::equals).count();
		}
	}

	<T> T waitFor(String what, Supplier<T> found) throws Exception {
		// Both devices are passed so that a timeout message carries both logs.
		return Runs.until(what, found, receiver, player);
	}
}
