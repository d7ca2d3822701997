/*
 * Adds a second room profile, renames it and switches between rooms. It checks that each room
 * loads only its own devices, and that the current room and the room names survive restarts.
 * pickRoom opens the room drop-down by its label and chooses a PROFILE-n item. models polls
 * MyAV.deviceTable until the loaded models match. Each device is added with Runs.addDevice while
 * the room it belongs to is current.
 */
package com.ixveren.myav.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.Runs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
	/** Opens the room drop-down showing the current room and picks the item with this tag. */
	private static void pickRoom(Activity a, String current, String tag) throws Exception {
		ArrayList<View> found = new ArrayList<View>();
		Runs.idleFor(200);
		// The drop-down's label shows the room name with a space on each side; clicking the parent
		// of the first match opens the drop-down.
		a.getWindow().getDecorView().findViewsWithText(found, " " + current + " ", View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
		Runs.click(a, tag);
	}

	/** The models of the devices loaded in the current room, once the room's screen is built. */
	private static String models(Activity a, String expected) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		String models = "";
		// Polls for up to 40 s and returns the last value seen, so a mismatch shows in the
		// caller's assertEquals.
		while (!models.equals(expected) && System.currentTimeMillis() < end) {
			Runs.idleFor(200);
			models = "";
			for (String[] row : MyAV.deviceTable) {
				// Joins each row's non-null column 1 with spaces. The trim drops the trailing
				// space and gives an empty string for a room with no device.
				models += row[1] == null ? "" : row[1] + " ";
			}
			models = models.trim();
		}
		return models;
	}

	@Test
	public void aSecondRoomIsAddedRenamedAndSwitchedToAndBackEachWithItsOwnDevices() throws Exception {
		ActivityController<MyAV> c = Runs.start();
		Runs.waitFor(c.get(), "MANIP");
		Runs.addDevice(c.get(), "uuid:home", "127.0.0.1", "AVR", "AVRX1000", "00:11:22:33:44:01", "0", "YMANIP");
		c = Runs.restart(c);
		MyAV a = c.get();
		Runs.click(a, "SETTINGS-MYAV");
		Runs.click(a, "SETTINGS-ADV");
		Runs.click(a, "PROFILES");
		Runs.click(a, "EXTRAROOMPROFILE");
		// The new room gets the name Room1 next to Home.
		assertEquals(Arrays.asList("Home", "Room1"), MyAV.profileList);

		pickRoom(a, "Home", "PROFILE-1");
		assertEquals("", models(a, ""));
		Runs.waitFor(a, "SETTINGS-ADV");
		Runs.addDevice(a, "uuid:room1", "127.0.0.3", "AVR", "RXV481", "00:11:22:33:44:02", "1", null);
		assertEquals("RXV481", models(a, "RXV481"));

		Runs.click(a, "SETTINGS-MYAV");
		Runs.click(a, "SETTINGS-ADV");
		Runs.click(a, "PROFILES");
		((EditText) a.findViewById(60001)).setText("Kitchen");
		Runs.click(a, "EDITPROFILENAME");
		assertEquals(Arrays.asList("Home", "Kitchen"), MyAV.profileList);

		Runs.click(a, "AVHOME");
		Runs.click(a, "SETTINGS-MYAV");
		// After the rename, the current room's label reads Kitchen; PROFILE-0 is Home.
		pickRoom(a, "Kitchen", "PROFILE-0");
		assertEquals("AVRX1000", models(a, "AVRX1000"));

		// The app restarts in Home, the room picked last, and keeps the Kitchen name.
		c = Runs.restart(c);
		a = c.get();
		assertEquals("AVRX1000", models(a, "AVRX1000"));
		assertEquals(Arrays.asList("Home", "Kitchen"), MyAV.profileList);
		Runs.click(a, "SETTINGS-MYAV");
		pickRoom(a, "Home", "PROFILE-1");
		assertEquals("RXV481", models(a, "RXV481"));
		// Picking room 1 stores its index under CURRENTPROFILE in the UserInfo preferences.
		assertEquals(1, a.getSharedPreferences("UserInfo", 0).getInt("CURRENTPROFILE", 0));
		Runs.stop(c);
		Runs.reset();
	}
}
