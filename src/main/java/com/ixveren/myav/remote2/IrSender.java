package com.ixveren.myav.remote2;

import android.content.Context;

import com.ixveren.myav.MyAV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IrSender {
	public static boolean busy = false;
	public int sequence = 0;
	
	public void sendRaw(Context context, int prefix, int onOff, String code, int firstByte, int deviceNr) {
		String sendIrCommand = buildSendir(code, 1, 1);
		String orvCommand = "RAW:sendir,1:" + firstByte + "," + sequence + "," + sendIrCommand + "\r\n";
		CommandDispatcher.dispatch(null, context, orvCommand, deviceNr, orvCommand, 9999, null, null);
		sequence++;
	}
	
	public static int[] captureIr(Context context, int deviceNr) {
		int[] learnedCode = new int[1]; //returnvalue. Length 1 means error.
		CommandDispatcher.dispatch(null, context, "RAW:get_IRL\r\n", deviceNr, "RAW:get_IRL\r\n", 9999, null, null);
		
		//Wait for response
		int buffersize;
		try {
			buffersize = Integer.parseInt(MyAV.deviceTable[deviceNr][15]);
		} catch (NumberFormatException e) {
			System.out.println("Buffersize isn't a number???");
			buffersize = 54321;
		}
		if(buffersize!=54321) {
			//Make the buffer larger to avoid expensive operation of growing
			com.ixveren.myav.AppState.responseBuffers[deviceNr] = new StringBuilder(buffersize+(int)(buffersize*0.1)+100);
		}
		String response = null;
		String[] parts = null;
		Boolean timeout = false;
		for(int i = 1; i<20;i++) { //Max ~10 sec waiting time for response
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			//Read the inbuf
			response = com.ixveren.myav.AppState.responseBuffers[deviceNr].toString();
			if(response != null) {
				//Check if data has arrived
				if(response.contains("sendir")) {
					//Wait for more data
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					//Split into parts
					parts = com.ixveren.myav.AppState.responseBuffers[deviceNr].toString().split("sendir");
					break;
				}
			}
		}
		if(parts != null) {
			//Handle response
			if(parts.length > 1) {
				String response2 = parts[1].replace(";#", "");
				//Split response
				String[] vars = response2.split(",");
				learnedCode = new int[vars.length-7];
				try {
					learnedCode[0] = Integer.parseInt(vars[3]);
				} catch (NumberFormatException e) {
					System.out.println("Buffersize isn't a number???");
				}
				
				int c = 1;
				for(int i = 8; i<vars.length; i++) {
					try {
						learnedCode[c] = Integer.parseInt(vars[i])*25; //Scale each value by 25
						c++; //next array variable
					} catch(NumberFormatException ignored) {
						//Just skip
					}
				}
			}
		}
		
		//Disable the IR feed again
		CommandDispatcher.dispatch(null, context, "RAW:stop_IRL\r\n", deviceNr, "RAW:stop_IRL\r\n", 9999, null, null);
		return learnedCode;
	}
	
	protected String buildSendir(String rawCode, int freq, int repeats)
	{
		List<String> commandElements = new ArrayList<String>( Arrays.asList( rawCode.split( " " ) ) );
		int divisor;

		// Get rid of the very first element - we don't need it.
		commandElements.remove(0);

		// Get carrier freq Hex and convert to decimal divisor
		divisor = Integer.parseInt( commandElements.remove(0), 16);

		// Get first pair length and remove it, we probably don't need it.
		commandElements.remove(0);

		// Remove second pair.
		commandElements.remove(0);

		// convert to decimal
		for (int i = 0; i< commandElements.size(); i++)
		{
			commandElements.set(i, Integer.toString(Integer.parseInt(commandElements.get(i),16)));
		}

		// Calculate the freq.
		double freqCalc =  ((1000000/(divisor*0.241246)));
		int intFrequency = (int)freqCalc;

		// Insert values for freq and repeats at beginning of list
		commandElements.add(0, Integer.toString(intFrequency));
		commandElements.add(1, "" + freq);
		commandElements.add(1, "" + repeats);

		String command = "";
		for (String element : commandElements)
		{
			command += element + ",";
		}

		// Cut off the last comma for correct command structure.
		return command.substring(0,command.length()-1);
	}
}
