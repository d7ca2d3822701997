package com.ixveren.myav;

import com.ixveren.myav.DeviceDiscovery.DeviceDiscoveryScanner;

/**
 * Ends the scan threads (DeviceDiscoveryScanner) that earlier MyAV starts in this JVM left in their
 * pause between passes: awake, they would go on loading saved devices into a destroyed activity.
 */
public class ScanThreads {
	public static void end() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().startsWith(DeviceDiscoveryScanner.class.getName())) {
					for (int i = 0; i < 50 && t.isAlive(); i++) {
						AppState.pinStatus = 1;
						t.interrupt();
						t.join(200);
					}
					break;
				}
			}
		}
	}
}
