package com.ixveren.myav;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow of the phone's IR emitter (Robolectric 4.18 has none): reports an emitter and keeps
 * the last carrier frequency and pattern sent.
 */
@Implements(ConsumerIrManager.class)
public class ShadowIrEmitter {
	public static int frequency;
	public static int[] pattern;

	@Implementation
	protected void __constructor__(Context context) {
	}

	@Implementation
	protected boolean hasIrEmitter() {
		return true;
	}

	@Implementation
	protected void transmit(int carrierFrequency, int[] pattern) {
		frequency = carrierFrequency;
		ShadowIrEmitter.pattern = pattern;
	}
}
