/*
 * Sends a Wake-on-LAN magic packet for a MAC address on a background thread. The packet goes to
 * the given IP, or to MyAV.broadcastAddress when ip is null. A leading START on the MAC is
 * removed, and a null MAC sends nothing.
 */
package com.ixveren.myav.remote2;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class WakeOnLan {

	public static void wake(String mac, final int port, final String ip) {
		if (mac != null && mac.startsWith("START")) {
			mac = mac.replace("START", "");
		}
		final String macFinal = mac;
		if (mac != null) {
			System.out.println("wol mac="+ mac + " ip=" + ip + " port=" + port);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Colons are removed, so 'AA:BB:CC:DD:EE:FF' becomes 12 hex digits. The
						// hex string is then 12 + 16 × 12 = 204 digits long, which makes 102
						// bytes.
						String macHex = macFinal.replace(":", "");
						InetAddress iPaddress = null;
						if (ip != null) {
							iPaddress = InetAddress.getByName(ip);
						} else {
							// With no IP, the packet goes to the broadcast address setting, which
							// is why broadcast is enabled below.
							iPaddress = InetAddress.getByName(MyAV.broadcastAddress);
						}
						// magic packet: six 0xff bytes followed by the MAC repeated 16 times
						byte[] macBytes = new byte[1024];
						String tmpStr = "ffffffffffff";
						for (int i = 0; i < 16; i++) {
							tmpStr += macHex;
						}
						String tmpStr2 = "";
						int byteIndex = 0;
						for (int i = 0; i < tmpStr.length(); i += 2) {
							// A non-hex MAC throws NumberFormatException here. That exception is
							// not among those caught below, so it ends the thread before anything
							// is sent.
							macBytes[byteIndex] = (byte) Integer.parseInt(tmpStr.substring(i, i + 2), 16);
							byteIndex++;
							tmpStr2 += tmpStr.substring(i, i + 2);
						}
						// The full 1024-byte buffer is sent: 102 bytes of packet followed by
						// zeros.
						DatagramPacket packet = new DatagramPacket(macBytes,
								macBytes.length, iPaddress, port);
						DatagramSocket s1 = new DatagramSocket();
						try {
							if (ip == null) {
								s1.setBroadcast(true);
							}
							s1.send(packet);
						} finally {
							// The socket is closed even when send throws.
							s1.close();
						}
					} catch (SocketException e) {
						System.err.println(e);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
}
