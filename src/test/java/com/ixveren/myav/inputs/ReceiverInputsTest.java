/*
 * Runs the app with two StandInDevice instances, a receiver and a player. Setup adds both through
 * Runs.addOnStandIn and then restarts the activity so they load as saved devices. Tests click
 * tiles, keys and profiles, then wait through Runs.until, with both devices passed, for lines such
 * as "TCP SIBD" in each device's log before checking the screen or InputRepository. Input tiles
 * are read from the layout with id 50042. Drags reach their targets through drop, which sends drag
 * events to the decor view as the system would. MyAV, AppState and InputRepository are static
 * state shared between the activity and the test.
 */
package com.ixveren.myav.inputs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipDescription;
import android.os.Looper;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.Runs;
import com.ixveren.myav.buttons.listeners.ButtonActionHandler;
import com.ixveren.myav_harman_trial.R;

import device.StandInDevice;

import java.io.File;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

/** A receiver and a Blu-ray player saved on earlier starts, both on stand-in devices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ReceiverInputsTest {
	StandInDevice receiver;
	StandInDevice player;
	/**
	 * restart replaces both controller and activity, so code after a restart must read these
	 * fields again and not hold the old activity.
	 */
	ActivityController<MyAV> controller;
	MyAV activity;

	@Before
	public void addBothDevices() throws Exception {
		// Set before Runs.start so the first started activity already sees loopback addresses.
		MyAV.countryHost = "127.0.0.1";
		MyAV.broadcastAddress = "127.0.0.1";
		receiver = new StandInDevice(new File("stubs/device/files")).start(0, 0, 0);
		player = new StandInDevice(new File("stubs/device/files")).start(0, 0, 0);
		controller = Runs.start();
		activity = controller.get();
		// The devices are added only once the MANIP tag is present.
		Runs.waitFor(activity, "MANIP");
		// Each device gets its own MAC; the receiver's MAC shows up again in the wake packet and
		// the power-on button's tag in the last test.
		Runs.addOnStandIn(activity, receiver, "AVR", "AVRX1000", "00:05:cd:00:00:01");
		Runs.addOnStandIn(activity, player, "BDP", "BDP103", "00:20:5c:00:00:02");
		// Restarting makes both devices come back as saved entries, not as fresh adds.
		restart();
	}

	@After
	public void stop() throws Exception {
		Runs.stop(controller);
		receiver.stop();
		player.stop();
	}

	@Test
	public void tappingThePlayersInputSwitchesTheReceiverAndPowersThePlayer() throws Exception {
		// tiles() may be null until the layout is built, so the lambda checks it before searching
		// for SIBD.
		View bd = waitFor("BD tile", () -> tiles() == null ? null : tiles().findViewWithTag("SIBD"));
		// Waits until some input row holds product 1, so the tile is clicked only after assignment
		// has happened.
		waitFor("BD assigned", () -> new InputRepository().indexOfProduct(1) >= 0 ? true : null);
		bd.performClick();
		waitFor("SIBD and PWON", () -> receiver.log.contains("TCP SIBD") && player.log.contains("TCP PWON") ? true : null);
		// the player's remote is up; the back key returns to the receiver's
		assertNull(activity.findViewById(R.id.main).findViewWithTag("ALLPOWEROFF"));
		// The back key is sent as a down then an up event, a full key press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitFor("the receiver's remote", () -> activity.findViewById(R.id.main).findViewWithTag("ALLPOWEROFF"));
	}

	@Test
	public void aRenamedAndMovedTileComesBackAfterARestart() throws Exception {
		View bd = waitFor("BD tile", () -> tiles() == null ? null : tiles().findViewWithTag("SIBD"));
		waitFor("BD assigned", () -> new InputRepository().indexOfProduct(1) >= 0 ? true : null);
		View tv = tiles().findViewWithTag("SITV");
		// Before any edit, the BD tile sits at index 2 of the tile row.
		assertEquals(2, tiles().indexOfChild(bd));
		// long press, drop on the rename target and type the new name
		bd.performLongClick();
		// Drops onto view 50041; the dialog the drop opens is taken as the latest dialog.
		drop(activity.findViewById(50041));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("Films");
		// The positive button commits the typed name, and the idle lets that work finish before
		// the next drag starts.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// long press again and drop on the TV tile
		bd.performLongClick();
		drop(tv);
		// Dropping on the TV tile, which sits at index 1, moves BD there.
		assertEquals(1, tiles().indexOfChild(bd));

		restart();
		View back = waitFor("BD tile after the restart", () -> tiles() == null ? null : tiles().findViewWithTag("SIBD"));
		// After the restart, BD keeps index 1, TV moves to 2, and the label is "Films".
		assertEquals(1, tiles().indexOfChild(back));
		assertEquals(2, tiles().indexOfChild(tiles().findViewWithTag("SITV")));
		assertEquals("Films", label(back));

		// RESETINPUTS (advanced settings) gives back the receiver's own list, whose tiles still switch it
		View reset = new View(activity);
		reset.setTag("RESETINPUTS");
		reset.setContentDescription("0");
		// Calls the click listener directly with a detached view carrying the RESETINPUTS tag and
		// content description "0".
		new ButtonActionHandler().clickListener.onClick(reset);
		// The reset rebuilds the tiles, so the wait is for a SIBD view that is a different object
		// from the one found after the restart.
		View fresh = waitFor("BD tile after the reset", () -> tiles().findViewWithTag("SIBD") != back ? tiles().findViewWithTag("SIBD") : null);
		assertEquals(2, tiles().indexOfChild(fresh));
		assertEquals("BD", label(fresh));
		fresh.performClick();
		waitFor("SIBD", () -> receiver.log.contains("TCP SIBD") ? true : null);
	}

	@Test
	public void allPowerOffSwitchesOffBothDevices() throws Exception {
		waitFor("BD assigned", () -> new InputRepository().indexOfProduct(1) >= 0 ? true : null);
		View off = waitFor("all off", () -> activity.findViewById(R.id.main).findViewWithTag("ALLPOWEROFF"));
		off.performClick();
		// Each device gets its own off code: PWSTANDBY for the receiver and PWOFF for the player.
		waitFor("both off", () -> receiver.log.contains("TCP PWSTANDBY") && player.log.contains("TCP PWOFF") ? true : null);
	}

	@Test
	public void zoneTwoPickedInTheSettingsTakesTheKeys() throws Exception {
		waitFor("BD assigned", () -> new InputRepository().indexOfProduct(1) >= 0 ? true : null);
		// The order matters: settings, then ZONE-2, then MUTE, and the receiver must log the
		// zone-2 mute code Z2MUON.
		Runs.click(activity, "SETTINGS-MYAV");
		Runs.click(activity, "ZONE-2");
		Runs.click(activity, "MUTE");
		waitFor("the zone's key", () -> receiver.log.contains("TCP Z2MUON") ? true : null);
	}

	@Test
	public void allPowerOnAndThePowerOnScreenWakeTheReceiver() throws Exception {
		// A third StandInDevice whose log catches the UDP wake packets; finally stops it even when
		// a wait fails.
		StandInDevice lan = new StandInDevice(new File("stubs/device/files")).start(0, 7, 0);
		// Expected log prefix: six <FF> bytes, then the receiver's MAC 00:05:cd:00:00:01 written
		// 16 times, then <00>, which is the Wake-on-LAN magic packet layout with each byte shown
		// as <XX>.
		String packet = "UDP " + "<FF>".repeat(6) + "<00><05><CD><00><00><01>".repeat(16) + "<00>";
		try {
			// its PWON row's <wol> part: ALLPOWERON on its remote wakes it, then sends PWON
			Runs.click(activity, "ALLPOWERON");
			// The wake packet must be the first line in the lan log, and the receiver must log
			// PWON.
			waitFor("wake packet and PWON", () -> lan.log.size() > 0 && lan.log.get(0).startsWith(packet) && receiver.log.contains("TCP PWON") ? true : null);
			// Idles, then clears the log, so the second check counts only packets sent from the
			// power-on screen.
			Runs.idleFor(500);
			lan.log.clear();
			// profile 1 has no device of its own; the receiver, saved in profile 0, shows in every profile
			View profile = new View(activity);
			profile.setTag("PROFILE-1");
			profile.setContentDescription("999");
			new ButtonActionHandler().clickListener.onClick(profile);
			// The button's tag carries the receiver's MAC between its "=" separators.
			View button = waitFor("power-on screen", () -> activity.findViewById(R.id.main).findViewWithTag("ALLPOWER=null=00:05:cd:00:00:01=0"));
			button.performClick();
			// Waits for pinStatus 11 before checking the log.
			waitFor("the switch to end", () -> AppState.pinStatus == 11 ? true : null);
			// Expects exactly one log line, so the switch must not send a second packet.
			waitFor("wake packet", () -> lan.log.size() == 1 && lan.log.get(0).startsWith(packet) ? true : null);
		} finally {
			lan.stop();
		}
	}

	/** As the system delivers a drag: started to every view, then location and drop at the target's centre. */
	void drop(View target) {
		// ACTION_DRAG_STARTED goes to the decor view with a plain-text clip description, so views
		// that accept text can take part in the drag.
		View root = activity.getWindow().getDecorView();
		root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
				.setClipDescription(new ClipDescription("", new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN})).build());
		int[] at = new int[2];
		// Targets the centre in window coordinates. A view at (100, 40) that is 200 by 80 gets
		// location and drop at (200, 80).
		target.getLocationInWindow(at);
		for (int action : new int[] {DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP}) {
			root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(at[0] + target.getWidth() / 2)
					.setY(at[1] + target.getHeight() / 2).build());
		}
	}

	void restart() throws Exception {
		// Runs.restart returns a new controller, and the activity field is refreshed from it.
		controller = Runs.restart(controller);
		activity = controller.get();
	}

	String label(View tile) {
		// The label is the first child of the LinearLayout that is the tile's second child.
		return ((TextView) ((LinearLayout) ((RelativeLayout) tile).getChildAt(1)).getChildAt(0)).getText().toString();
	}

	LinearLayout tiles() {
		return activity.findViewById(50042);
	}

	<T> T waitFor(String what, Supplier<T> found) throws Exception {
		// Passes both devices to Runs.until along with the wait's name.
		return Runs.until(what, found, receiver, player);
	}
}
