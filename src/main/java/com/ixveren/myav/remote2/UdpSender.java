/*
 * Sends a command as one UDP datagram to the device address, using a listener socket held in
 * MyAV.udpListeners. If that listener does not exist yet, it starts one through ConnectionStarter
 * and polls until it exists and is bound. Supplied bytes are sent as they are; otherwise the text
 * is converted byte for byte.
 */
package com.ixveren.myav.remote2;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;

public class UdpSender {

	public void sendUdp(final Activity context1, final Context context, String commands2, byte[] buffer2,String port,String protocol, int butNum,int deviceNum,InetAddress addr){
		
		byte[] buf2 = null;
		System.out.println("UDP==send UDP line 30==buffer2 len="+buffer2);
		if (buffer2 != null) {
			buf2 = buffer2;
		} else {
			try {
				// ISO-8859-1 maps each character from 0 to 255 to a single byte, so the (char)
				// values built by CommandBuilder survive. Char 200 becomes byte 0xC8.
				buf2 = commands2.getBytes("ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		System.out.println("UDP==send UDP line 30==buffer2 len="+buf2.length);
		// Nothing is sent unless MyAV.isInteger accepts the port string.
		if (MyAV.isInteger(port)) {
			int socketPort = Integer.parseInt(port);
			DatagramPacket dp2 = new DatagramPacket(buf2, buf2.length, addr, socketPort);			
			// A protocol such as 'UDP-2' selects the listener slot deviceNum + index * 20. Device
			// 3 with index 2 uses slot 43. The part before the dash is passed to
			// ConnectionStarter.
			if (protocol.contains("-")) {
				try {
					String[] add1 = protocol.split("-");
					int protocolIndex = Integer.parseInt(add1[1]);
					int addP = deviceNum + (protocolIndex * 20);

					if (MyAV.udpListeners[addP] == null) {
						new ConnectionStarter();
						ConnectionStarter.startConnection(context1, context,deviceNum, add1[0],protocolIndex,port);
						
						// The sending thread blocks here, checking every 100 ms.
						// AppState.pinStatus becoming 1 ends either wait early.
						while (MyAV.udpListeners[addP] == null && com.ixveren.myav.AppState.pinStatus != 1) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
						while (MyAV.udpListeners[addP] != null && !MyAV.udpListeners[addP].isBound() && com.ixveren.myav.AppState.pinStatus != 1) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// If the wait ended with no listener, the datagram is dropped.
						if (MyAV.udpListeners[addP] == null) return;
						System.out.println("UDP==protocol==" + protocol + " port="+port+" butnum"
								+ butNum + " addP=" + addP + " sockPort=" + MyAV.udpListeners[addP].isConnected()
								+ " code=" + commands2.replace("\r", "").replace("\n", ""));

                        MyAV.udpListeners[addP].send(dp2);
						
					} else {
						MyAV.udpListeners[addP].send(dp2);
						System.out.println("UDP==protocol==" + protocol + " port="+port+" butnum"
								+ butNum + " addP=" + addP + " sockPort=" + MyAV.udpListeners[addP].isConnected()
								+ " code=" + commands2.replace("\r", "").replace("\n", ""));
					}
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {

				// A protocol without a dash uses slot deviceNum and starts the listener with index
				// 0.
				if (MyAV.udpListeners != null && MyAV.udpListeners[deviceNum] == null) {
					new ConnectionStarter();
					ConnectionStarter.startConnection(context1, context,deviceNum, protocol,0,port);
					
					while (MyAV.udpListeners[deviceNum] == null && com.ixveren.myav.AppState.pinStatus != 1) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
					
					while (MyAV.udpListeners[deviceNum] != null && !MyAV.udpListeners[deviceNum].isBound() && com.ixveren.myav.AppState.pinStatus != 1) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (MyAV.udpListeners[deviceNum] == null) return;
					try {
						System.out.println("UDP==protocol==" + protocol + " port="+port+" butnum" + butNum
								 + MyAV.udpListeners[deviceNum].isConnected()
								+ " code=" + commands2.replace("\r", "").replace("\n", ""));


                        MyAV.udpListeners[deviceNum].send(dp2);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// When MyAV.udpListeners itself is null, this path sends nothing.
					if (MyAV.udpListeners != null && dp2 != null) {
						try {
							System.out.println("UDP==protocol97==" + protocol + " port="+port+" butnum" + butNum
									 + MyAV.udpListeners[deviceNum].isConnected()
									+ " code=" + commands2.replace("\r", "").replace("\n", ""));

							
                            MyAV.udpListeners[deviceNum].send(dp2);
							
						} catch (IOException e) {
							e.printStackTrace();
							System.out.println("UDP==ERROR== " + e);
						}
					}
				}
			}
		}
	}
}
