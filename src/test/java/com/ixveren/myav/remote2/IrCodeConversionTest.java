package com.ixveren.myav.remote2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixveren.myav.MyAV;

import device.StandInDevice;

import java.io.File;

/** The Pronto-to-pulse conversions of the network IR hubs (the emitter's and sendir's are in the end-to-end tests). */
@RunWith(RobolectricTestRunner.class)
public class IrCodeConversionTest {
	private static final String POWER = "0000 006D 0003 0000 0157 00AC 0015 003F 0015 0689";

	@Test
	public void aUdpHubGetsTheCodeAsKWordsWithItsDelayAndRepeats() throws Exception {
		// The K-format hub listens on UDP port 65432 of the address in its row's column 3.
		StandInDevice hub = new StandInDevice(new File("target")).start(0, 65432, 0);
		MyAV.deviceTable[5][3] = "127.0.0.1";
		new UdpIrSender().sendUdp(3, 40, POWER, 5);
		long end = System.currentTimeMillis() + 10000;
		while (hub.log.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		hub.stop();
		MyAV.deviceTable[5][3] = null;
		// carrier 4145/0x6D=38 and 3 pairs, each count times 1000/38 µs, the last gap 0x2000; 40 ms
		assertTrue(hub.log.toString(), hub.log.contains("UDP K 2603 22D6 1178 0222 0666 0222 2000 00 9c40 3"));
	}

	@Test
	public void orviboAndBroadlinkHubsGetScaledDurations() {
		// Orvibo: counts × 24.8 × the device's IR ratio, little-endian words, capped at 0xFFFF
		assertEquals("744253211104340c1104ffff", NetworkIrSender.scaleCode(POWER, 2.0));
		// Broadlink: 26 00, length, 00, counts × 0.85 as bytes (00 and two bytes above 0xFF), 000d05
		assertEquals("26000d000001239211351100058e000d05", BroadlinkIrSender.buildRemoteHex(POWER, 1.0));
	}
}
