package com.ixveren.myav.remote2;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.Runs;
import com.ixveren.myav_harman_trial.R;

import device.StandInDevice;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class IrHubTest {
	/**
	 * A start that finds a GlobalCache hub on the stand-in by its beacon (manual search; 127.0.0.1 has
	 * the hub's MAC in the ARP table), then adds an IR TV through the IR wizard, routed to the hub's port 1.
	 */
	static ActivityController<MyAV> startWithHubAndTv(StandInDevice hub) throws Exception {
		File arp = File.createTempFile("arp", null);
		Files.write(arp.toPath(), "127.0.0.1 0x1 0x2 00:0C:1E:12:34:56 * lo\n".getBytes());
		MyAV.arpTable = arp.getPath();
		ActivityController<MyAV> c = Runs.start();
		MyAV a = c.get();
		Runs.pointAt(a, "ITACHIP2IR", "" + hub.tcpPort());
		Runs.click(a, "MANSEARCH");
		byte[] beacon = "AMXB<-UUID=GlobalCache_000C1E123456><-SDKClass=Utility><-Make=GlobalCache><-Model=iTachIP2IR>\r".getBytes();
		// The beacon is sent again to loopback port 9131 on every poll, so a copy sent before the
		// app is listening is not the only chance. Polling ends once irFound reaches 2.
		try (DatagramSocket s = new DatagramSocket()) {
			Runs.until("hub found by its beacon", () -> {
				try {
					s.send(new DatagramPacket(beacon, beacon.length, InetAddress.getLoopbackAddress(), 9131));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				return MyAV.irFound == 2 ? true : null;
			}, hub);
		}
		for (String tile : new String[] {"SETTINGS-ADV", "GENERAL", "MANIR", "TV"}) {
			Runs.click(a, tile);
		}
		Runs.until("make GENERIC", () -> Runs.described(a, "MAKESELECTED%%GENERIC")).performClick();
		Runs.click(a, "APPLIST");
		return c;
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
		// The sendir counts are TV_POWER's words in decimal (0x157 = 343, 0xAC = 172, 0x15 = 21,
		// 0x3F = 63, 0x689 = 1673) on the hub's port 1:1.
		assertTrue(hub.log.toString(), hub.log.contains("TCP sendir,1:1,0,38028,1,1,343,172,21,63,21,1673"));
	}
}
