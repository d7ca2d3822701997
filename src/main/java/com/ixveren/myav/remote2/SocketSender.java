/*
 * Sends a command in MyAV.parseHexBytes form, choosing the transport by trans. With 0 the bytes go
 * to the device's connected TCP socket, with 1 they go as one UDP datagram through the device's
 * listener, and any other value sends nothing.
 */
package com.ixveren.myav.remote2;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;

public class SocketSender {
	
	public static void send2(Activity context1, final Context context, String commands, int deviceNum, int trans, int socketPort, InetAddress addr) {

		byte[] buf = MyAV.parseHexBytes(commands);
		
		if (trans == 0 ) {
			try {
				Boolean success = false;
				// TCP bytes go out only when the socket exists and reports connected. An
				// IOException is caught without any output.
				if (MyAV.sockets[deviceNum] != null ){
					if(MyAV.sockets[deviceNum].isConnected()){
						OutputStream socketos = MyAV.sockets[deviceNum].getOutputStream();
						DataOutputStream dos = new DataOutputStream(socketos); 
							if (buf.length > 0) {
								 dos.write(buf, 0, buf.length);
							}
					dos.flush();	
					}
				}
			} catch (IOException ex) {

			}
		}
		if (trans == 1) {
			DatagramPacket dp2 = new DatagramPacket(buf, buf.length, addr, socketPort);
			// When no UDP listener exists, MyAV.connectDevice is called in place of sending, so
			// this packet is not sent.
			if(MyAV.udpListeners == null || MyAV.udpListeners[deviceNum] == null ||  dp2 == null){
				MyAV.connectDevice(context1,context,deviceNum);
			}else{
				try {

					MyAV.udpListeners[deviceNum].send(dp2);
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}
	}
}
