package com.ixveren.myav.ui.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.Runs;

import device.StandInDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A receiver's network-audio list (its NET source) on a stand-in receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-land-hdpi")
public class NetAudioListTest {
	StandInDevice receiver;
	ActivityController<MyAV> controller;

	@After
	public void stop() throws Exception {
		Runs.stop(controller);
		receiver.stop();
	}

	@Test
	public void theListShowsTheReceiversEntriesAndSearchPostsTheText() throws Exception {
		MyAV.countryHost = "127.0.0.1";
		MyAV.broadcastAddress = "127.0.0.1";
		receiver = new StandInDevice(new File("stubs/device/netaudio")).start(0, 0, 0);
		MyAV.receiverWebPort = receiver.httpPort();
		controller = Runs.start();
		MyAV activity = controller.get();
		Runs.waitFor(activity, "MANIP");
		Runs.addOnStandIn(activity, receiver, "AVR", "AVRX1000", "00:05:cd:00:00:01");
		controller = Runs.restart(controller);
		final MyAV act = controller.get();
		Runs.waitFor(act, "VOLUP");

		// the receiver's network source tile opens the player screen with its list
		Runs.click(act, "[SINET]");
		ViewGroup grid = waitFor("entries listed", () -> {
			ViewGroup g = act.findViewById(50100);
			return g != null && g.getChildCount() == 4 ? g : null;
		});
		assertEquals("Favorites", label(grid.findViewWithTag("0----d")));
		assertEquals("Morning Radio", label(grid.findViewWithTag("2----p")));

		// the search entry asks for the text and posts it to the receiver
		grid.findViewWithTag("3----ds$").performClick();
		AlertDialog dialog = waitFor("search dialog", () -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		((EditText) shadowOf(dialog).getView()).setText("jazz & blues");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("search posted", () -> {
			for (String l : new ArrayList<String>(receiver.log)) {
				if (l.startsWith("HTTP POST /goform/AppCommand.xml") && l.contains("SetNetAudio</cmd>") && l.contains("<accountid>jazz &amp; blues</accountid>")) {
					return true;
				}
			}
			return null;
		});
	}

	static String label(View tile) {
		return ((TextView) ((ViewGroup) tile).getChildAt(1)).getText().toString();
	}

	<T> T waitFor(String what, Supplier<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		T v;
		while ((v = condition.get()) == null) {
			assertTrue(what + "; receiver log " + receiver.log, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		return v;
	}
}
