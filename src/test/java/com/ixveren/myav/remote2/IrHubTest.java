package com.ixveren.myav.remote2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.Runs;
import com.ixveren.myav_harman_trial.R;

import device.StandInDevice;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IrHubTest {
	/** The first start, then a start with a GlobalCache hub on the stand-in and an IR TV on its port 1 saved. */
	static ActivityController<MyAV> startWithHubAndTv(StandInDevice hub) throws Exception {
		ActivityController<MyAV> first = IrDeviceWizardTest.start();
		long end = System.currentTimeMillis() + 40000;
		while (AppState.pinStatus != 11 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		SQLiteDatabase found = SQLiteDatabase.openDatabase(first.get().getDatabasePath("products_found").getPath(), null, 0);
		found.execSQL("INSERT INTO productsfound (_id, uuid, ip, type, modelname, make, mac, powerondevice) VALUES (0, '000C1E123456', '127.0.0.1', '^IRB', 'ITACHIP2IR', 'GLOBALCACHE', '00:0C:1E:12:34:56', 'GBH!3')");
		found.execSQL("INSERT INTO productsfound (_id, uuid, ip, xmlurl, type, modelname, make, mac, profilenumber, powerondevice) VALUES (1, 'GENERIC@TV@1@0', 'IR', '', 'TV', '1', 'GENERIC', 'IRGENERIC@TV@1@0', '0TV', 'GBH!00:0C:1E:12:34:56!1')");
		found.close();
		SQLiteDatabase products = SQLiteDatabase.openDatabase(first.get().getDatabasePath("myDB").getPath(), null, 0);
		products.execSQL("UPDATE products SET port=? WHERE model='ITACHIP2IR'", new Object[] {hub.tcpPort()});
		products.close();
		Runs.stop(first);
		return IrDeviceWizardTest.start();
	}

	@Test
	public void aKeyOfAnIrTvOnAGlobalCacheHubReachesTheHubAsSendir() throws Exception {
		StandInDevice hub = new StandInDevice(new File("target")).start(0, 0, 0);
		ActivityController<MyAV> second = startWithHubAndTv(hub);
		View main = second.get().findViewById(R.id.main);
		IrDeviceWizardTest.waitFor(main, "POWER").performClick();
		long end = System.currentTimeMillis() + 10000;
		while (!hub.log.toString().contains("sendir") && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		hub.stop();
		Runs.stop(second);
		Runs.reset();
		assertTrue(hub.log.toString(), hub.log.contains("TCP sendir,1:1,0,38028,1,1,343,172,21,63,21,1673"));
	}
}
