package com.ixveren.myav.util;

import android.app.Activity;

public class PreferenceReader {
	/**
	 * Reads back what settings.UserInfoStore saved: the "UserInfo" preference key holds
	 * "value%@id" entries joined by "----". Returns the value saved for id, or null.
	 */
	public String read(Activity activity, String key, String id) {
		String saved = activity.getSharedPreferences("UserInfo", 0).getString(key, null);
		if (saved == null || id == null) {
			return null;
		}
		for (String entry : saved.split("----")) {
			int at = entry.lastIndexOf("%@");
			if (at >= 0 && entry.substring(at + 2).equals(id)) {
				return entry.substring(0, at);
			}
		}
		return null;
	}
}
