// Stand-in for Samsung Smart View's pairing message bundle helper (obfuscated, no public artifact): records pairing values in a Bundle.
package com.samsung.smartview.service;

import android.os.Bundle;

public class a_2 {

	public static void c(Bundle bundle, String pin) {
		bundle.putString("pin", pin);
	}

	public static void a(Bundle bundle, String address) {
		bundle.putString("address", address);
	}

	public static void b(Bundle bundle, String serverReply) {
		bundle.putString("server_reply", serverReply);
	}

	/** Nothing in the app reads the Bundle back, so there is nothing to send on. */
	public static void a(Bundle bundle) {
	}

	public static void b(Bundle bundle) {
	}
}
