package com.ixveren.myav.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetFileChecker {
	/**
	 * True when the asset at path can be opened.
	 */
	public boolean exists(Context context, String path) {
		try {
			InputStream in = context.getAssets().open(path);
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
