/*
 * Tests how saveDeviceEntry packs several ids under one preference key, and how ProfileSwitcher
 * resets the shared MyAV tables. The save helper polls PreferenceReader until the value reads
 * back, so each step sees its own write before the next one starts.
 */
package com.ixveren.myav.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.util.PreferenceReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Per-device settings in the "UserInfo" preferences, and the room switch that reads them. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
	/** Saves as the screens do (on a thread) and waits until the entry reads back. */
	private static void save(Activity a, String key, String id, String value) throws Exception {
		MyAV.saveDeviceEntry(a, a, key, id, value);
		long end = System.currentTimeMillis() + 5000;
		// If the value never reads back within 5 s, the loop ends quietly and a later assertion
		// reports the failure.
		while (!value.equals(new PreferenceReader().read(a, key, id)) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	@Test
	public void entriesWhoseIdsOverlapAreSavedAndReadApart() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).get();
		save(a, "BUTSTYLE", "TV2", "1");
		save(a, "BUTSTYLE", "TV", "0");
		// The value "TV" matches another entry's id, which must not confuse the lookup of id TV.
		save(a, "BUTSTYLE", "1", "TV");
		save(a, "BUTSTYLE", "TV2", "2");
		save(a, "BUTSTYLE", "TV", "3");
		// Entries are joined by "----", each stored as value, "%@", id; re-saving TV2 and TV
		// replaced them where they stood instead of appending them.
		assertEquals("2%@TV2----3%@TV----TV%@1", a.getSharedPreferences("UserInfo", 0).getString("BUTSTYLE", null));
		assertEquals("3", new PreferenceReader().read(a, "BUTSTYLE", "TV"));
		// "V2" is the end of "TV2", so a null here shows that ids match whole.
		assertNull(new PreferenceReader().read(a, "BUTSTYLE", "V2"));
	}

	@Test
	public void aRoomSwitchStartsTheTablesAfreshAndReadsTheRoomsLastDevice() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		save(a, "LASTDEVICE1", "DEVICEMAC", "00:11:22:33:44:02");
		MyAV.deviceTable[0][1] = "AVR-X1000";
		MyAV.commandTable[0][2][0] = "PWON";
		MyAV.commandQueue[0][0][7] = "?POWER";
		MyAV.channelLabels.set(0, "Y");
		MyAV.commandLists.set(0, "0");
		MyAV.activeZone = MyAV.activeDeviceIndex = 0;
		new ProfileSwitcher().switchProfile(a, a, 1);
		long end = System.currentTimeMillis() + 5000;
		// Waits up to 5 s for pinStatus to become 11 before checking.
		while (AppState.pinStatus != 11 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(1, MyAV.currentProfile);
		assertEquals("00:11:22:33:44:02", MyAV.lastDevice);
		assertNull(MyAV.deviceTable[0][1]);
		assertNull(MyAV.commandTable[0][2][0]);
		assertNull(MyAV.commandQueue[0][0][7]);
		assertNull(MyAV.channelLabels.get(0));
		// The lists come back as 255 null slots, not as empty lists.
		assertEquals(255, MyAV.channelLabels.size());
		assertEquals(255, MyAV.commandLists.size());
		assertEquals(999, MyAV.activeZone);
		assertEquals(999, MyAV.activeDeviceIndex);
		// Puts these statics back to Runs.reset's defaults so later tests in this process are not
		// affected.
		AppState.pinStatus = 1;
		MyAV.currentProfile = 0;
		MyAV.lastDevice = null;
	}
}
