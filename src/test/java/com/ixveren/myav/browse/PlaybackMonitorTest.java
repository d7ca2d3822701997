/*
 * Drives PlaybackMonitor against a StandInDevice renderer whose GetTransportInfo reply is a file
 * that report() rewrites. Backdating TransInfo.lastPlayTime then pushes the watchdog into each of
 * its branches in turn. Each phase is checked by counting the SOAP posts in the renderer's log.
 * The monitor, TransInfo and the test share MyAV's static fields, so these are set before
 * startMonitor runs, and dlnaMode is put back afterwards.
 */
package com.ixveren.myav.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.TransInfo;

import device.StandInDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The playback watchdog against a renderer whose reported transport state the test sets. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackMonitorTest {
	StandInDevice renderer;
	File state;

	/**
	 * Setting dlnaMode to true is what ends the watchdog, so a test that fails part way leaves no
	 * monitor polling into the next one.
	 */
	@After
	public void stop() {
		MyAV.dlnaMode = true;
		renderer.stop();
	}

	@Test
	public void reSendsPlayWhenStuckMovesOnWhenStoppedAndEndsWithDlnaMode() throws Exception {
		File folder = Files.createTempDirectory("renderer").toFile();
		new File(folder, "avt").mkdirs();
		// The renderer answers GetTransportInfo posts to avt/control with this file's contents, so
		// writing the file changes the state it reports.
		state = new File(folder, "avt/control.GetTransportInfo");
		renderer = new StandInDevice(folder).start(0, 0, 0);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyAV.mediaUrl = "http://127.0.0.1:" + renderer.httpPort() + "/avt/control";
		// Index 1 is a videoItem, so from index 0 the next audio track is index 2, whose URL ends
		// in 3.mp3.
		MyAV.mediaList = new ArrayList<List<String>>(Arrays.asList(row("1", "audioItem"), row("2", "videoItem"), row("3", "audioItem")));
		MyAV.currentIndex = 0;
		// A short poll lets each phase come round well inside waitFor's 20 s limit.
		MyAV.pollInterval = 100;
		MyAV.dlnaMode = false;
		TransInfo.expectedTransportState = "PLAYING";

		// stuck in TRANSITIONING for 4 s or more: Play again
		report("TRANSITIONING");
		// Five seconds since the last Play is past the 4 s limit for TRANSITIONING.
		TransInfo.lastPlayTime = System.currentTimeMillis() - 5000;
		new PlaybackMonitor().startMonitor(activity, activity);
		waitFor(() -> count("#Play") == 1);
		assertEquals(0, count("#SetAVTransportURI"));

		// STOPPED for 7 s or more: the next audio track (the video is passed over)
		report("STOPPED");
		// Eight seconds is past the 7 s limit for STOPPED, so the next URI is set and played and
		// Play reaches 2.
		TransInfo.lastPlayTime = System.currentTimeMillis() - 8000;
		waitFor(() -> count("#SetAVTransportURI") == 1 && count("#Play") == 2);
		assertTrue(renderer.log.toString(), logged("<CurrentURI>http://127.0.0.1/media/3.mp3</CurrentURI>"));
		assertEquals(2, MyAV.currentIndex);

		// after the Stop key, STOPPED is what is expected: nothing more is sent
		new TransInfo().new SendCommandTask().execute(new String[] {"Stop"});
		waitFor(() -> count("#Stop") == 1);
		// After backdating again, the monitor gets about ten 100 ms polls; with STOPPED now
		// expected, neither count may move.
		TransInfo.lastPlayTime = System.currentTimeMillis() - 8000;
		Thread.sleep(1000);
		assertEquals(1, count("#SetAVTransportURI"));
		assertEquals(2, count("#Play"));

		// leaving the player (dlnaMode) ends the watchdog
		assertTrue(MyAV.monitoring);
		MyAV.dlnaMode = true;
		waitFor(() -> !MyAV.monitoring);
	}

	void report(String transportState) throws Exception {
		Files.write(state.toPath(), ("<s:Envelope><s:Body><u:GetTransportInfoResponse><CurrentTransportState>" + transportState
				+ "</CurrentTransportState></u:GetTransportInfoResponse></s:Body></s:Envelope>").getBytes("UTF-8"));
	}

	/** A browse row as DlnaBrowser stores it: 15 fields, then the res attributes. */
	static List<String> row(String id, String kind) {
		return new ArrayList<String>(Arrays.asList(id, "0", null, "Track " + id, "object.item." + kind, null, null, null, null, null, null,
				null, "", "http://127.0.0.1/media/" + id + ".mp3", "", "protocolInfo,@http-get:*:audio/mpeg:*"));
	}

	int count(String action) {
		int n = 0;
		for (String l : new ArrayList<String>(renderer.log)) {
			// The quote after the name makes "#Play" match only where the action name ends. The
			// log is copied first so the renderer can append to it while it is being read.
			n += l.startsWith("HTTP POST /avt/control") && l.contains(action + "\"") ? 1 : 0;
		}
		return n;
	}

	boolean logged(String text) {
		return new ArrayList<String>(renderer.log).toString().contains(text);
	}

	void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out; renderer log " + renderer.log, System.currentTimeMillis() < end);
			// Idles the main looper so anything posted to it runs before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
