/*
 * Writes raw bytes to the device's TCP socket in MyAV.sockets. When that socket is missing or not
 * connected, the call does nothing.
 */
package com.ixveren.myav.remote2;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TcpByteSender {

	
	public static void writeBytes(Activity context1, final Context context, byte[] buf,String port, int deviceNum) {
		try {
			Boolean success = false;
			if (MyAV.sockets[deviceNum] != null ){
				if(MyAV.sockets[deviceNum].isConnected()){
					OutputStream socketos = MyAV.sockets[deviceNum].getOutputStream();
					DataOutputStream dos = new DataOutputStream(socketos); 
						// An empty buffer skips the write but still flushes.
						if (buf.length > 0) {
							 dos.write(buf, 0, buf.length);
						}
				dos.flush();	
				}
			}
		} catch (IOException ex) {
			// The failure log adds whether the socket's output side is shut down.
			System.out.println("TCP===sendingHEX==ERROR" + ex.getMessage() +  " sockClosed="+ MyAV.sockets[deviceNum].isOutputShutdown() );
	
		}

		
	}

}
