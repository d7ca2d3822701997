/*
 * Sends and learns IR codes through a networked device on UDP port 10000, using the shared
 * AppState.ssdpSocket. sendRepeated runs on its own thread. It claims the static sending flag,
 * sends one press packet, then sends `frequency` release packets, each carrying the scaled code
 * and the static counter and sequence bytes, with a pause between them. learnCode blocks the
 * caller: it sends a press packet and an enter-learning packet, reopens the socket, waits for one
 * reply and decodes its little-endian words. Both methods close the socket and null the field when
 * done, so the next call creates it again.
 */
package com.ixveren.myav.remote2;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class NetworkIrSender {
	public static boolean sending = false;
	/**
	 * Fixed hex inserted after the MAC padding in every release packet.
	 */
	public static String deviceId = "a2abec0b";
	/**
	 * Advanced once per release packet and wrapped so it stays within 1..254; sequence wraps
	 * within 2..254 and starts at 122, so the first packet uses 123.
	 */
	public static int counter = 0;
	public static int sequence = 122;
	
	public NetworkIrSender() {
		super();
	}
	public void sendRepeated(int frequency, int timeFromReleaseToNextPress, String code, final int prefix, final int onOff,  final int i) {
		new Thread() {   
			public void run() { 
				boolean acquired;
				synchronized (NetworkIrSender.class) {
					// Test-and-set under the class lock, so two threads can never both pass into
					// the send.
					acquired = (sending == false);
					if(acquired) sending = true;
				}
				if(acquired) {
					String targetMac = "";
					String targetId = "";
					
					//Get mac and id of target
					if (i >=0) {
						targetMac = MyAV.deviceNames.get(i).replace(":", ""); //Mac without :
						targetId = MyAV.deviceUuids.get(i); //ID of the target
					} else {
						targetMac = MyAV.deviceTable[prefix][31].replace(":", ""); //Mac without :
						targetId = MyAV.deviceTable[prefix][23]; //ID of the target
					}
					System.out.println("IR==ORV==macFound=="+targetMac+" "+targetId);

					// Timing factor from column 38 when row onOff is an IR device; 999 means no
					// row, and the factor stays 1.0.
					double diff = 1.0;
					if(onOff != 999 && MyAV.deviceTable[onOff][3] != null) {
						if (MyAV.deviceTable[onOff][3].equals("IR")) {
							diff = Double.parseDouble(MyAV.deviceTable[onOff][38]);
						}
					}

					int delay = timeFromReleaseToNextPress;
					// Zero or negative delays are kept, so there is no pause; a positive 200
					// becomes 300 ms.
					if (delay > 0) {
						delay = delay + 100; //Add 100 ms
					}
					
					//Build datapackage
					String irPress = "6864001e636c"+targetMac+"202020202020"+targetId+"202020202020";
					byte[] irPressCommand = hexToBytes(irPress);

					if(com.ixveren.myav.AppState.ssdpSocket == null) {
						try {
							// Created unbound so that reuse-address can be set before bind, as the
							// comment below requires.
							com.ixveren.myav.AppState.ssdpSocket = new DatagramSocket(null);
							InetSocketAddress bindaddr = new InetSocketAddress(10000);
							com.ixveren.myav.AppState.ssdpSocket.setReuseAddress(true); //Must be set before binding
							com.ixveren.myav.AppState.ssdpSocket.setBroadcast(true);
							com.ixveren.myav.AppState.ssdpSocket.bind(bindaddr);
						} catch (SocketException e2) {
							e2.printStackTrace();
						}
					}

					try {
						InetAddress broadcastAddr = InetAddress.getByName(MyAV.deviceTable[prefix][3]);

						//Create a packet from udp command
						String ircode = code;
						ircode=scaleCode(ircode,diff);	
						// Appends a zero word to close the scaled code.
						ircode=ircode+"0000";

						//Create a packet and send IR Press
						DatagramPacket udpCommandPacket = new DatagramPacket(irPressCommand, irPressCommand.length, broadcastAddr, 10000);
						com.ixveren.myav.AppState.ssdpSocket.send(udpCommandPacket);

						//Send IR release X many times.
						for(int i2 = 0; i2 < frequency; i2++) {
							counter++;
							sequence++;

							if(counter==255) counter=1;
							if(sequence==255) sequence=2;

							String num1 = Integer.toHexString(counter);
							String num2 = Integer.toHexString(sequence);

							if(num1.length()==1) num1 = "0"+num1;
							if(num2.length()==1) num2 = "0"+num2;

							//Manipulate the datapacket
							int ratio = ircode.length()/2;
							String codeExtension = toHexWord(ratio, true);
							String codeWithLength = codeExtension+ircode;
							
							int headerlength = ratio+16;
							String irrelease = toHexWord(headerlength, true);
							String irrelease2 = irrelease+"00000000"+irrelease+"000000000000"+"0000"+codeWithLength;

							int irreleaseLength = 42+ratio; //Standard header size 42

							// Layout: fixed start, big-endian total length, fixed marker, MAC,
							// padding, deviceId, counter byte, sequence byte, then the
							// little-endian length words and the code.
							String irRelease = "6864"+toHexWord(irreleaseLength, false)+"6963"+targetMac+"202020202020"+deviceId+num1+num2+irrelease2; 
							byte[] irReleaseCommand = hexToBytes(irRelease);

							//Create datagram packet
							DatagramPacket udpCommandPacket1 = new DatagramPacket(irReleaseCommand, irReleaseCommand.length, broadcastAddr, 10000);

							//Then send
							com.ixveren.myav.AppState.ssdpSocket.send(udpCommandPacket1);

							//Wait for next send if any
							long milliseconds = delay;
							try {
								Thread.sleep(milliseconds);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						//Close connection when we are done
						if(com.ixveren.myav.AppState.ssdpSocket != null) {
							// Nulled so the next call builds and binds a fresh socket.
							com.ixveren.myav.AppState.ssdpSocket.close();
							com.ixveren.myav.AppState.ssdpSocket = null;
						} 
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
					sending = false;
				}
			}
		}.start();
	}

	public int[] learnCode(final int prefix, int onOff) {
		int[] rawCode = new int[1];
		// Checked and set without the lock, on the caller's thread; the call can block for about
		// 10.7 s.
		if(sending == false) {
			sending = true;			

			String targetMac = MyAV.deviceTable[prefix][31].replace(":", ""); //Mac without :
			String targetId = MyAV.deviceTable[prefix][23]; //ID of the target

			double diff = 1.0;
			if(onOff != 999 && MyAV.deviceTable[onOff][3] != null) {
				if (MyAV.deviceTable[onOff][3].equals("IR")) {
					diff = Double.parseDouble(MyAV.deviceTable[onOff][38]);
				}
			}

			//Build datapackage
			String irLearn = "6864001e636c"+targetMac+"202020202020"+targetId+"202020202020";
			String irLearnEnter = "686400186c73"+targetMac+"202020202020010000000000";
			byte[] irLearnCommand = hexToBytes(irLearn);
			byte[] irLearnEnterCommand = hexToBytes(irLearnEnter);

			if(com.ixveren.myav.AppState.ssdpSocket == null) {
				try {
					com.ixveren.myav.AppState.ssdpSocket = new DatagramSocket(10000);
				} catch (SocketException e2) {
					e2.printStackTrace();
				}
			}

			try {
				InetAddress broadcastAddr = InetAddress.getByName(MyAV.deviceTable[prefix][3]);

				//Send the Learn sequence.
				DatagramPacket udpCommandPacket = new DatagramPacket(irLearnCommand, irLearnCommand.length, broadcastAddr, 10000);
				com.ixveren.myav.AppState.ssdpSocket.send(udpCommandPacket);
				try {
					// 200 ms pause between the press packet and the enter-learning packet.
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				//Enter learning mode
				DatagramPacket udpCommandPacket2 = new DatagramPacket(irLearnEnterCommand, irLearnEnterCommand.length, broadcastAddr, 10000);
				com.ixveren.myav.AppState.ssdpSocket.send(udpCommandPacket2);
				//Close this connection
				if(com.ixveren.myav.AppState.ssdpSocket != null) {
					com.ixveren.myav.AppState.ssdpSocket.close();
					com.ixveren.myav.AppState.ssdpSocket = null;
				} 
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				//Create the socket
				try {
					// The reply is read on a freshly bound socket opened 500 ms after the learn
					// packets were sent.
					com.ixveren.myav.AppState.ssdpSocket = new DatagramSocket(10000);
				} catch (SocketException e2) {
					e2.printStackTrace();
					sending = false;
					return rawCode;
				}
				
				//Listen for ir respond	
				byte buffer[] = new byte[512];
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length, broadcastAddr, 10000);

				com.ixveren.myav.AppState.ssdpSocket.setReceiveBufferSize(512);

				StringBuilder ircode = new StringBuilder();
				// If nothing arrives within 10 s, the timeout is caught as an IOException and
				// rawCode stays {0}.
				com.ixveren.myav.AppState.ssdpSocket.setSoTimeout(10000);
				com.ixveren.myav.AppState.ssdpSocket.receive(packet); //Blocking
				
				// Byte 23 of the reply is a state; 2 means a code follows, and any other state is
				// returned alone in rawCode[0].
				int state = buffer[23];
				if(state==2) { //lets assume we got the code
					int size = buffer[24]&0xff;

					// Worked example: size 40 gives 13 entries; the loop runs with i2 = 42, 44, …,
					// 62 and fills indices 1..11.
					int codelength = (size/2)-7; 
					if(codelength>0) {
						rawCode = new int[codelength];
						int i = 1;
						// The carrier is fixed at 38000, not read from the reply.
						rawCode[0] = 38000;

						//Code words start at byte 42, little endian
						for(int i2 = 42; i2<size+24; i2++){
							int code1 = buffer[i2]&0xff; //unsigned byte
							i2++;
							int code2 = buffer[i2]&0xff;
							String part1 = Integer.toHexString(code1);
							String part2 = Integer.toHexString(code2);

							if(part1.length()==1) part1 = "0"+part1;
							if(part2.length()==1) part2 = "0"+part2;

							// Low byte first: bytes 0x34, 0x12 give "1234", which is 4660.
							String code3 = part2+part1;
							rawCode[i] = Integer.parseInt(code3,16);
							i++;
						}
					}
				} else {
					rawCode[0] = state; //Return the received state
				}

				//Close this connection
				if(com.ixveren.myav.AppState.ssdpSocket != null) {
					com.ixveren.myav.AppState.ssdpSocket.close();
					com.ixveren.myav.AppState.ssdpSocket = null;
				}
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
			sending = false;
		}
		return rawCode;
	}


	//Convert hex string to array of byte
	protected static byte[] hexToBytes (String hex) {
		// Same conversion as in GeeklinkSender: pairs of hex digits become bytes, and an odd last
		// digit is dropped.
		int m = 0, n = 0;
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

	/**
	 * Skips the first four words, multiplies each hex word by 24.8 × diff and clamps it to 65535.
	 * For example "0026" is 38, times 24.8 gives 942, which is 0x03ae and is emitted as "ae03".
	 */
	protected static String scaleCode (String code, double diff) {
		String out = "";
		double freq = 24.8;
		//Values start from the 4:th item in the string
		String[] vars = code.split(" ");
		for(int i=4; i<vars.length;i++) {
			int no = Integer.parseInt(vars[i],16);
			no = (int) (no*freq*diff);
			if(no > 65535) {
				no = 65535;
			}
			out=out+toHexWord(no, true);
		} 
		return out;
	}

	/**
	 * Pads to four digits; with reverse set, 300 becomes "012c" and then "2c01". Values above
	 * 0xffff keep their extra digits, and the swap uses only the first four.
	 */
	protected static String toHexWord (int no, boolean reverse) {
		//Convert to a 4 digit hex word, optionally with the two bytes swapped
		String hexVal = Integer.toHexString(no);
		if (hexVal.length() == 3) {
			hexVal = "0" + hexVal;
		}
		if (hexVal.length() == 2) {
			hexVal = "00" + hexVal;
		}
		if (hexVal.length() == 1) {
			hexVal = "000" + hexVal;
		}
		
		if(reverse==true){
			String firstPart = hexVal.substring(0, 2);
			String secondPart = hexVal.substring(2, 4);
			hexVal = secondPart+firstPart;
		}
		return hexVal;
	}
}
