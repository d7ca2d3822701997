package com.ixveren.myav.remote2;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import com.ixveren.myav.MyAV;

public class ConsumerIrSender {
	public void transmit(Context context, int prefix, int onOff, String code, int i) {
		ConsumerIrManager cim = (ConsumerIrManager)context.getSystemService(Context.CONSUMER_IR_SERVICE);
		int[] cleanPattern = parseIrCode(code);
		MyAV.irFrequency = 1000000.0 / cleanPattern[1]; // microseconds per carrier cycle: the counts go out in microseconds
		double diff = 1.0;
		if(i != 999 && MyAV.deviceTable[i][3] != null) {
			if (MyAV.deviceTable[i][3].equals("IR") && !MyAV.htcRequired) {
				diff = Double.parseDouble(MyAV.deviceTable[i][38]);
			}
		}
		int offset = 3;
		if (cleanPattern != null) {
			if (cleanPattern[0] == 0) {
				offset = 4;
			}
			int patternLengthForpattern = cleanPattern.length-offset;
			int patternForPattern[] = new int[patternLengthForpattern];
	
			if(cleanPattern[0]!=0) {
				patternForPattern[0] = cleanPattern[0];
			}

			for (int i2 = 4; i2< cleanPattern.length; i2++) { //Loop though samples
				int mynum = (int) (cleanPattern[i2] * MyAV.irFrequency * diff);
				if(mynum <1) {
					mynum = 1;
				}
				patternForPattern[i2-offset] = mynum; 
			}
	
			for (int i3 = 0; i3< prefix; i3++) { //Send as many times as prefix specify

				if (MyAV.htcRequired) {
					MyAV.billingHelper.transmit(cleanPattern[1], patternForPattern);
				} else {
					cim.transmit(cleanPattern[1], patternForPattern); //cleanPattern[1] = carrier frequency, patternForPattern = Microsecond Ir signal output
				}

				try {
					Thread.sleep(onOff);
				} catch (InterruptedException e) {				
					e.printStackTrace();
				}
			}
			
		}
	}

	 /**
     * Parse the raw IR pattern.  All numbers should be expressed in hex without a leading
     * "0x" and separated by a single space.
     */
	protected static int[] parseIrCode(String irCodeToParse)
	{
	    String[] pairs = irCodeToParse.split(" ");
	    int[] irPattern = new int[pairs.length];

	    for( int i = 0; i < pairs.length; ++i )
	    {
	        irPattern[i] = Integer.parseInt(pairs[i], 16);
	    }
	    
	    irPattern[1] = (int) (1000000/(irPattern[1]*0.241246)); //Converts the carrier value to a frequency

	    return irPattern;
	}
}
