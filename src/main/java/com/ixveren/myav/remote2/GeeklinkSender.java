/*
 * Sends one fixed IR frame to a device over UDP on a background thread. sendGeeklink starts a
 * thread that first claims the static sending flag through claimSending, so a call made while
 * another send is running does nothing. The thread binds local port 9100 into MyAV.udpSockets[2]
 * and builds a hex string: header, byte-count byte, raw payload, checksum byte, all wrapped in
 * ffee/effe markers. hexToBytes turns it into bytes, which go to port 9001 at the address in
 * column 3 of the device's row, and the flag is cleared afterwards.
 */
package com.ixveren.myav.remote2;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class GeeklinkSender {
	/**
	 * Set only under the class lock in claimSending, but cleared by the sending thread without the
	 * lock; volatile makes that clear visible to the next caller.
	 */
	public static volatile boolean sending = false;
	
	public GeeklinkSender() {
		super();
	}
	public void sendGeeklink(int prefix, int onOff, String code, final int deviceNr) {
		new Thread() {   
		  public void run() { 
				// When the claim fails the thread ends at once, so overlapping calls are dropped,
				// not queued.
				if(claimSending()) {
					System.out.println("geeklink sending==");
			     	sending = true;
			     	
					//Socket that sends the command
					try {
						// A fixed local port means a second socket on 9100 fails here; the flag is
						// then cleared so later calls can try again.
						MyAV.udpSockets[2] = new DatagramSocket(9100);
					} catch (SocketException e2) {
						e2.printStackTrace();
						sending = false;
						return;
					}
					
					String targetMac = MyAV.deviceTable[deviceNr][31].replace(":", ""); //Mac without :
					String targetId = MyAV.deviceTable[deviceNr][23]; //ID of the target
					
					//Fixed raw code; the code argument is not used
					String rawcodeWithDevice = "149006c800830010004200110031010213141506012111221213012222212222321243211311501222221222232124321131150122222122223212432113115012222212222321243211";
					
					String IR = "d1710000000000";
					//Header + byte length + rawcode
					rawcodeWithDevice = IR + toHexByte(rawcodeWithDevice.length()/2) + rawcodeWithDevice;
					System.out.println("geeklink== irCode==" + rawcodeWithDevice);
					// Sums every byte of header, length and payload modulo 256; the ffee/effe
					// markers are added afterwards and are not part of the sum.
					String checksum = checksum(rawcodeWithDevice);
					String tempBuff = "ffee"+rawcodeWithDevice+checksum+"effe";
					System.out.println("geeklink=="+"tempBuff=="+tempBuff);
					byte[] irCommand = hexToBytes(tempBuff);
					
					try {
						InetAddress broadcastAddr = InetAddress.getByName(MyAV.deviceTable[deviceNr][3]);
	
						//Create a packet to send ir code to the GeeKlink
						DatagramPacket irCodePacket = new DatagramPacket(irCommand, irCommand.length, broadcastAddr, 9001);
						
						//Then send
						MyAV.udpSockets[2].send(irCodePacket);		
					} catch (SocketException e1) {
						sending = false;
						e1.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						sending = false;
						e.printStackTrace();
					} catch (UnknownHostException e) {
						sending = false;
						e.printStackTrace();
					} catch (IOException e) {
						sending = false;
						e.printStackTrace();
					}
	
					MyAV.udpSockets[2].close();
					sending = false;
				}
		  }
		}.start();
	}
	
	private static synchronized boolean claimSending() {
		if (sending) {
			return false;
		}
		sending = true;
		return true;
	}
	
	//Convert hex string to array of byte
	protected static byte[] hexToBytes(String hex)
	{
	    int m = 0, n = 0;
	    // An odd trailing digit is dropped; values above 0x7f wrap when cast, so "ff" becomes byte
	    // -1.
	    int byteLen = hex.length() / 2; // Every two hex-digits = 1 byte
	    byte[] ret = new byte[byteLen];
	    for (int i = 0; i < byteLen; i++) {
	        m = i * 2 + 1;
	        n = m + 1;
	        int intVal = Integer.parseInt(hex.substring(i * 2, n), 16);
	        ret[i] = Byte.valueOf((byte)intVal);
	    }
	    return ret;
	}
	
	//Calculates checksum of a hex string
	String checksum(String str) {
	    int ch = 0;
	    // Steps two digits at a time and ignores a lone last digit; for "ff01", 255 + 1 = 256, and
	    // 256 % 256 = 0, giving "00".
	    for (int i = 0; i < str.length() - 1; i += 2) {
	        ch += Integer.parseInt(str.substring(i, i + 2), 16);
	        ch = ch % 256;
	    }
	    return toHexByte(ch);
	}
	
	/**
	 * Pads to two lowercase digits, so 10 gives "0a"; values above 255 give three or more digits,
	 * for example 256 gives "100".
	 */
	protected static String toHexByte(int len) {
	    String hexLen = Integer.toHexString(len);
	    if (hexLen.length() == 1) {
	        hexLen = "0" + hexLen;
	    }
	    return hexLen;
	}
}
