package com.ixveren.myav.codec;

import android.util.Base64;

public class Base64Encoder {
	/**
	 * The UTF-8 bytes of text in Base64, on one line.
	 */
	public String encode(String text) {
		return Base64.encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
