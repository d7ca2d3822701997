// Stand-in for the Play services internal UI-thread helper (obfuscated, no public artifact): posts a Runnable to the main thread.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public class fy {

	/** Runs the Runnable on the main thread's looper. */
	public static void a(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
