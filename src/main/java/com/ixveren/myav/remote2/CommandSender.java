/*
 * Sends one button's command to a device on a new background thread. It chooses protocol, port,
 * handshake and command text from the button's own settings, falling back to the device's
 * settings. It expands them with CommandBuilder and hands each part to UdpSender or the TCP
 * writers. The command text is split on ',@' into parts that are sent one after another. Parts
 * starting with Hx go out as raw bytes, and all others as expanded text.
 */
package com.ixveren.myav.remote2;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixveren.myav.MyAV;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class CommandSender {

	/**
	 * These fields belong to the instance and are written by each thread that sendCommand starts,
	 * so two sends on one instance share them.
	 */
	String commands, protocol = "", response = "", action;
	public static boolean sending = false;
	String handshake = null, port = null;

	public void sendCommand(final Activity context1, final Context context, final int device, final int button, final String xtraCommand, final View v) {

		new Thread() {
			@Override
			public void run() {

				int customProtocol = 0;
				InetAddress addr = null;
				try {
					addr = InetAddress.getByName(MyAV.deviceTable[device][3]);
				} catch (UnknownHostException e1) {
					e1.printStackTrace();
				}
				// A protocol set on the button (commandTable column 13) takes handshake, port and
				// code from the button's columns 10, 14 and 0. Otherwise the device's columns are
				// used, and the code is wrapped in the device prefix (column 5) and suffix (column
				// 6).
				if (MyAV.commandTable[device][13][button] != null) {
					protocol = MyAV.commandTable[device][13][button];
					customProtocol = 1;

				} else {
					protocol = MyAV.deviceTable[device][55];
				}
				if (customProtocol == 1) {
					handshake = MyAV.commandTable[device][10][button];
					port = MyAV.commandTable[device][14][button];
					if (xtraCommand != null) {
						commands = xtraCommand;
					} else {
						commands = MyAV.commandTable[device][0][button];
					}
				} else {
					port = MyAV.deviceTable[device][4];
					handshake = MyAV.deviceTable[device][16];
					if (xtraCommand != null) {
						commands = xtraCommand;
					} else {
						commands = MyAV.deviceTable[device][5] + MyAV.commandTable[device][0][button] + MyAV.deviceTable[device][6];
					}
				}
				action = MyAV.commandTable[device][2][button];

				/////// build command

				if (handshake != null) {
					handshake = new CommandBuilder().buildCommand(context1, context, device, button, handshake, false, true);
				}
				if (port != null) {
					port = new CommandBuilder().buildCommand(context1, context, device, button, port, false, true);
				}
				byte[] buffer2 = null;
				String[] commandArray = commands.split(",@");
				for (int i = 0; i < commandArray.length; i++) {
					String currentCommand = commandArray[i];
					buffer2 = null;
					// Hex parts are decoded from the text before expansion, so placeholders inside
					// them are not filled. The bytes are what gets sent.
					if (currentCommand != null && currentCommand.startsWith("Hx")) {
						buffer2 = hexToBytes(currentCommand);
					}
					if (currentCommand != null) {
						currentCommand = new CommandBuilder().buildCommand(context1, context, device, button, currentCommand, false, false);
					}
					int crossDelay = 0;
					// The button's column 5 delay in milliseconds is only applied to actions
					// starting with ?TRIGGER.
					if (MyAV.commandTable[device][5][button] != null) {
						crossDelay = Integer.parseInt(MyAV.commandTable[device][5][button]);
					}


					if (action != null && action.startsWith("?TRIGGER")) {
						if (port != null && port.startsWith("<token")) {
							// While the port still starts with an unfilled <token placeholder, the
							// thread re-expands it every 250 ms. It stops once the token appears
							// or AppState.pinStatus becomes 1.
							while (port != null && port.startsWith("<token") && com.ixveren.myav.AppState.pinStatus != 1) {
								try {
									sleep(250);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								port = new CommandBuilder().buildCommand(context1, context, device, button, port, false, false);
							}
						}

						if (crossDelay > 0) {
							try {
								sleep(crossDelay);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}


					// A protocol starting with neither UDP nor TCP sends nothing.
					if (protocol.startsWith("UDP")) {

						new UdpSender().sendUdp(context1, context, currentCommand, buffer2, port, protocol, button, device, addr);

					}

					if (protocol.startsWith("TCP")) {

						if (buffer2 != null) {
							System.out.println("TCP====SENDING" + currentCommand);
							TcpByteSender.writeBytes(context1, context, buffer2, port, device);
						} else {
							TcpTextSender.writeText(context1, context, currentCommand, device, false);
						}
					}
				}
			}
		}.start();
	}
	/**
	 * Strips every Hx and parses comma-separated hex pairs. For example, 'Hx0A,FF' gives the bytes
	 * 0x0A and 0xFF, which is stored as -1.
	 */
	public static byte[] hexToBytes(String string) {
		string = string.replace("Hx", "");
		String[] array = string.split(",");
		byte[] buffer1 = new byte[array.length];

		for (int di = 0; di < array.length; di++) {
			buffer1[di] = (byte) Integer.parseInt(array[di], 16);
		}
		return buffer1;
	}
}
