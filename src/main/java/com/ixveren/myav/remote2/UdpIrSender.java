package com.ixveren.myav.remote2;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Locale;

public class UdpIrSender {
	public static boolean sending = false;
	private static int[] pulses_microsec = new int[512];

	public UdpIrSender() {
		super();
	}
	
	public void sendUdp(int prefix, int onOff, String code, int deviceNr) {
		
		//Format the IR: Convert the standard IR code into the format used by the UDP sending of IR.
		String file = encodeCode(code);

		//Add the delay and the repeats to the code
		if (prefix > 1)
		{	
			//The delay is given in msec and sent in microsec as a 16bit hex word
			String delayStr = Integer.toHexString(Math.min(onOff * 1000, 0xFFFF));
			if (delayStr.length() == 3) {
				delayStr = "0" + delayStr;
			}
			if (delayStr.length() == 2) {
				delayStr = "00" + delayStr;
			}
			if (delayStr.length() == 1) {
				delayStr = "000" + delayStr;
			}
			
			//Combine
			file += " 00 "+delayStr+" "+prefix; 
		}

	    //UDP Sender
	    final String payload = file;
		new Thread() {   
		  public void run() { 
					sending = true;	
					DatagramSocket clientSocket = null;
					try {
						clientSocket = new DatagramSocket(38999);
						InetAddress IPAddress = InetAddress.getByName(MyAV.deviceTable[deviceNr][3]);
						byte[] sendData = payload.getBytes("ISO-8859-1");
						DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, IPAddress, 65432);
						clientSocket.send(sendPacket);
						sending = false;
						clientSocket.close();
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
					} finally {
						if (clientSocket != null) clientSocket.close();
					}
		  }
		}.start();

	}

    /*
     * Converts a raw IR code (4 digit hex words separated by a space)
     * to the "K ...." word format used for UDP IR sending.
     * Returns an empty string if the code cannot be parsed.
     */
    private static String encodeCode(String command)
    {
    	command = command.trim();
        boolean success = true;
        int len = command.length();
        int pos = 0;
        try {
            // initialize 
            for (int i=0; i<255; i++)
            {
                pulses_microsec[i] = 0;
            }


            // convert hex to decimal and fill up pulses_microsec array
             for (int i=0; i<len; i+=5)
            {
            	String  hexstring = command.substring(i,i+4);
            	pulses_microsec[pos] = Integer.parseInt(hexstring,16); // for conversion to dec
            	pos++;
            }

            int pulseCount = pos;
            int pairCount = pulseCount / 2;

            int frequency = pulses_microsec[1];
            int carrier = 4145/frequency;

            int to = pulses_microsec[2];
            if (to == 0) to = pulses_microsec[3];

            Integer array[] = new Integer[pulseCount];

            for (int i = 0; i<pulseCount;i++)
            {
            	array[i] = new Integer(0);
            }
            
            // 1st position holds the carrier in the high byte and the pair count in the low byte
            array[0] = new Integer (carrier*256+to);

            int oneb = 1000 / carrier;

            array[1] = pulses_microsec[4] * oneb;
            array[2] = pulses_microsec[5] * oneb;
            

            to = to -1;
            int i = 0;
            for (i=0; i<to*2 ;i++)
            {
                array[i+3] = new Integer(pulses_microsec[i+6] * oneb);
            }

            to*=2;

            // trailing gap word
            array[i+2] = new Integer(8192);

            command= "";
            for (int k=0; k<to+3;k++)
            {
                command +=  formatWord(array[k]) + " " ;
            }
            
        }catch (Exception E) {	success = false;};
        	
	        if (!success) return "";
	            
        return "K " + command.trim();
    }
    
    private static String formatWord(Integer word) {
		if (word != null) {
			return padHex (Integer.toHexString(word));
		} 
		return "null ";
	}

    private static String padHex(String hex) {
        while ( hex.length() < 4) {
        	hex = "0" + hex;
        }
    	return hex.toUpperCase(Locale.US);
    }
}
