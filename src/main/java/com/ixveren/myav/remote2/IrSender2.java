package com.ixveren.myav.remote2;

import android.content.Context;
import android.view.View;

/**
 * Sends one "IR--repeats--delayMs--pronto" code (already split on "--") through the phone's IR
 * blaster. device is the device row whose IR scale applies, or 999 for none; index and extra are
 * not used.
 */
public class IrSender2 {
	public static void sendCodes(Context context, String[] codeParts, int device, int index, int extra, View v) {
		if (codeParts == null || codeParts.length < 4) {
			return;
		}
		new ConsumerIrSender().transmit(context, Integer.parseInt(codeParts[1]), Integer.parseInt(codeParts[2]), codeParts[3], device);
	}
}
