package com.ixveren.myav.remote2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.Runs;

import device.StandInDevice;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IrLearnTest {
	/** Settings > General: ticks or clears "Enable IR learning". */
	private static void toggleLearning(MyAV a) throws Exception {
		Runs.click(a, "SETTINGS-MYAV");
		Runs.click(a, "SETTINGS-ADV");
		Runs.click(a, "GENERAL");
		ArrayList<View> box = new ArrayList<View>();
		// Only the first view whose text contains the label is clicked, so the label must be
		// unique in that panel.
		a.findViewById(50050).findViewsWithText(box, "Enable IR learning", View.FIND_VIEWS_WITH_TEXT);
		box.get(0).performClick();
	}

	private static void waitFor(StandInDevice hub, String line) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!hub.log.toString().contains(line) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(hub.log.toString(), hub.log.toString().contains(line));
	}

	private static String savedPowerCode(MyAV a) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("myuserIRDB").getPath(), null, 0);
		// The make is typed as "learnt" but stored as LEARNT under codeset 900. The result is null
		// until a matching row exists.
		Cursor c = db.rawQuery("SELECT code FROM buttons WHERE make='LEARNT' AND type='TV' AND codeset=900 AND command='POWER'", null);
		String code = c.moveToFirst() ? c.getString(0) : null;
		db.close();
		return code;
	}

	@Test
	public void aCodeLearnedFromTheHubAndEditedIsSavedAndIsWhatTheKeySends() throws Exception {
		StandInDevice hub = new StandInDevice(new File("target")).start(0, 0, 0);
		ActivityController<MyAV> c = IrHubTest.startWithHubAndTv(hub);
		MyAV a = c.get();
		Runs.waitFor(a, "SETTINGS-MYAV");
		toggleLearning(a);
		assertTrue(AppState.active);

		// A blank TV of the user's own make, its keys without codes
		Runs.click(a, "MANIR");
		Runs.click(a, "TV");
		((EditText) a.findViewById(60001)).setText("learnt");
		Runs.click(a, "IRLEARNMAKE-TV");
		// Before learning, the POWER entry holds the IR prefix followed by the literal text null.
		assertEquals("IR--1--0--null", MyAV.commandTable[2][0][0]);

		// POWER learns from the hub, which answers with the code its receiver saw
		Runs.click(a, "POWER");
		waitFor(hub, "TCP get_IRL");
		hub.send("sendir,1:1,0,38000,1,1,343,172,21,63,21,1673\r");
		waitFor(hub, "TCP stop_IRL");
		Runs.idleFor(300);
		assertEquals("IR--1--0--0000 006b 0002 0000 0015 003f 0015 0008", MyAV.commandTable[2][0][0]);
		assertEquals("0000 006b 0002 0000 0015 003f 0015 0008", savedPowerCode(a));

		// With a code, POWER opens the editor
		Runs.click(a, "POWER");
		((EditText) MyAV.popupWindow.getContentView().findViewById(60005)).setText("0000 006D 0002 0000 0157 00AC 0015 0689");
		MyAV.popupWindow.dismiss();
		assertEquals("0000 006D 0002 0000 0157 00AC 0015 0689", savedPowerCode(a));

		toggleLearning(a);
		Runs.click(a, "AVHOME");
		Runs.click(a, "POWER");
		// These are the edited code's counts in decimal (0x157 = 343, 0xAC = 172, 0x15 = 21, 0x689
		// = 1673), which proves the edited code, not the learned one, is sent.
		waitFor(hub, ",38028,1,1,343,172,21,1673");
		hub.stop();
		Runs.stop(c);
		// The static flags the test turned on are cleared before the reset.
		AppState.active = AppState.discovering = false;
		Runs.reset();
	}
}
