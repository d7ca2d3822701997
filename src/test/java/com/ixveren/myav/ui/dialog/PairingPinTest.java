package com.ixveren.myav.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.Runs;
import com.ixveren.myav.util.PreferenceReader;

import device.StandInDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

/** The receivers whose shipped rows ask for a PIN or a user and password before they are paired (BridgeLogin), on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PairingPinTest {
	StandInDevice device;
	ActivityController<MyAV> c;

	/** The first start, the receiver (this model, its HTTP port on the stand-in) saved, then the start with it. */
	MyAV startWith(String model) throws Exception {
		device = new StandInDevice(new File("stubs/device/files")).start(0, 0, 0);
		c = Runs.start();
		Runs.waitFor(c.get(), "MANIP");
		Runs.pointAt(c.get(), model, ":" + device.httpPort());
		Runs.addDevice(c.get(), "uuid:avr", "127.0.0.1", "AVR", model, "00:05:cd:00:00:01", "0", "YMANIP");
		c = Runs.restart(c);
		return c.get();
	}

	@After
	public void stop() throws Exception {
		Runs.stop(c);
		device.stop();
		Runs.reset();
	}

	void waitFor(String what, java.util.function.BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Runs.idleFor(100);
		}
		assertTrue(what + "; device log " + device.log, done.getAsBoolean());
	}

	/** Types the PIN (and the user, for a user-and-password screen) and taps OK (tag PIN, as its field's). */
	void ok(MyAV a, String pin, String user) throws Exception {
		Runs.waitFor(a, "PIN");
		((EditText) a.findViewById(60001)).setText(pin);
		if (user != null) {
			((EditText) a.findViewById(60002)).setText(user);
		}
		ArrayList<View> all = new ArrayList<View>();
		all.add(a.getWindow().getDecorView());
		for (int i = 0; i < all.size(); i++) {
			View v = all.get(i);
			if ("PIN".equals(v.getTag()) && !(v instanceof EditText)) {
				v.performClick();
				Runs.idleFor(200);
				return;
			}
			for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++) {
				all.add(((ViewGroup) v).getChildAt(j));
			}
		}
		throw new AssertionError("no OK button");
	}

	@Test
	public void aPinTypedForTheSendPinRowIsSentAndTheTokenTheDeviceAnswersIsSaved() throws Exception {
		// the receiver's HTTP API: a request shows a PIN on its screen, the PIN posted back answers with a token
		MyAV a = startWith("RXA880");
		waitFor("pairing started", () -> new ArrayList<String>(device.log).contains("HTTP POST /pair/request {\"app\":\"myav\"}"));
		ok(a, "1234", null);
		waitFor("PIN sent", () -> new ArrayList<String>(device.log).contains("HTTP POST /pair/grant {\"pin\":\"1234\"}"));
		waitFor("token saved", () -> "abc123".equals(MyAV.deviceTable[0][38]));
		waitFor("the remote started again", () -> c.get() != a);
		assertTrue(new PreferenceReader().read(a, "AUTHCOOKIE", MyAV.deviceTable[0][31]).contains("abc123"));
	}

	@Test
	public void anEntryOnlyRowKeepsTheTypedPinAndUserJoinedInBase64() throws Exception {
		MyAV a = startWith("RXV583");
		ok(a, "1234", "admin");
		assertEquals("MTIzNDphZG1pbg==", MyAV.deviceTable[0][38]);
		assertEquals("MTIzNDphZG1pbg==", new PreferenceReader().read(a, "AUTHCOOKIE", MyAV.deviceTable[0][31]));
	}
}
