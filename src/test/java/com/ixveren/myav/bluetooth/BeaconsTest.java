/*
 * Tests that BLE beacons heard by a scan are listed as BEACON devices, that the strongest one,
 * picked in the beacon screen, is tied to room profile 0, and that a stronger reading from a
 * beacon tied to profile 1 switches currentProfile to 1. BLE support is declared and the adapter
 * enabled before MyAV starts; the first scan results are queued in the shadow scanner before the
 * setting starts the scan, and the later one is pushed straight into the registered callbacks.
 */
package com.ixveren.myav.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.Runs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BeaconsTest {
	@Test
	public void scannedBeaconsAreListedWithTheirSignalAndTheNearestIsTiedToTheRoom() throws Exception {
		// Robolectric's package manager reports BLE support only once the feature is set.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.enable();
		ActivityController<MyAV> c = Runs.start();
		MyAV a = c.get();
		Runs.click(a, "SETTINGS-ADV");
		Runs.click(a, "PROFILES");
		// Two beacons at -70 and -55; the higher value, -55, is the stronger signal, so A2 is the
		// nearest.
		for (String[] b : new String[][] { { "00:11:22:33:44:A1", "-70" }, { "00:11:22:33:44:A2", "-55" } }) {
			shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
					new ScanResult(adapter.getRemoteDevice(b[0]), null, Integer.parseInt(b[1]), 0));
		}
		// the scan started by the setting hears the two beacons
		Runs.click(a, "BTEBEACONS-9");
		// Each beacon is listed once, so exactly two entries of deviceModels are BEACON.
		assertEquals(2, Collections.frequency(MyAV.deviceModels, "BEACON"));

		Runs.click(a, "PROFILES");
		Runs.click(a, "SETBEACON");
		ArrayList<View> rows = new ArrayList<View>();
		// Only one row of the beacon list shows -55, and it must be A2's.
		MyAV.popupWindow.getContentView().findViewsWithText(rows, "Signal Strength -55", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, rows.size());
		assertTrue(((TextView) rows.get(0)).getText().toString().contains("Address= 00:11:22:33:44:A2"));
		int nearest = MyAV.deviceUuids.indexOf("00:11:22:33:44:A2");
		// The tag joins the index of the first BEACON entry and the nearest beacon's index.
		Runs.click(a, "PRODUCTPICKED-" + MyAV.deviceModels.indexOf("BEACON") + "-" + nearest);
		// The picked beacon gets profile 0 plus its type, "0BEACON"; the other stays untied.
		assertEquals("0BEACON", MyAV.profileNumbers.get(nearest));
		assertNull(MyAV.profileNumbers.get(MyAV.deviceUuids.indexOf("00:11:22:33:44:A1")));

		// a beacon of a second room heard strongest switches the scan to that room
		Runs.click(a, "SETTINGS-ADV");
		Runs.click(a, "PROFILES");
		Runs.click(a, "EXTRAROOMPROFILE");
		// The test ties A1 to the new room directly, with profile number 1.
		MyAV.profileNumbers.set(MyAV.deviceUuids.indexOf("00:11:22:33:44:A1"), "1BEACON");
		for (ScanCallback cb : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
			// -40 beats A2's -55, so A1, tied to room 1, is now the strongest beacon.
			cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:A1"), null, -40, 0));
		}
		Runs.click(a, "AVHOME");
		long end = System.currentTimeMillis() + 40000;
		// The switch is polled in 200 ms idles for up to 40 s before the assertion.
		while (MyAV.currentProfile != 1 && System.currentTimeMillis() < end) {
			Runs.idleFor(200);
		}
		assertEquals(1, MyAV.currentProfile);
		Runs.stop(c);
	}
}
