package com.ixveren.myav.settings;

import android.app.Activity;
import android.content.SharedPreferences;

public class UserInfoStore {

	/**
	 * Stores an entry under the given id in the
	 * "UserInfo" preferences, replacing any previous entry for that id.
	 * 
	 */
	public void appendUserInfo(final Activity host, final String key, final String id, final String entry){
		
		Thread appendToSharedPref = new Thread(){
			public void run(){
				// One save at a time, so two saves under one key do not drop each other's entry.
				synchronized (UserInfoStore.class) {
				if(id != null){
					SharedPreferences userSaves = host.getSharedPreferences("UserInfo", 0);
					
					String existingSavedList = userSaves.getString(key, "");
					String modifiedList;
					
					if(existingSavedList != null){
						// A stored value of 3 characters or fewer is overwritten by the new item.
						if(existingSavedList.length() > 3){
							if(existingSavedList != null){
								// The entry for id is "%@" + id followed by "----" or the end, so "TV"
								// does not match the entry of "TV2".
								int indexCommandName = existingSavedList.indexOf("%@" + id + "----") + 2;
								if(indexCommandName < 2 && existingSavedList.endsWith("%@" + id)){
									indexCommandName = existingSavedList.length() - id.length();
								}
								if(indexCommandName >= 2){
									// Example: in "a%@x----b%@y" with id "y", id is at 11, end is
									// 9, and start is 4+4=8. So "b" is replaced. With no "----"
									// before the match, the start is -1+4=3, and the first item is
									// taken from 0.
									int indexOfEnd = indexCommandName -2;
									int indexOfStart = existingSavedList.lastIndexOf("----", indexOfEnd - 1) + 4;
									if(indexOfStart <= 3){
										indexOfStart = 0;
									}
									existingSavedList = existingSavedList.substring(0, indexOfStart) + entry + existingSavedList.substring(indexOfEnd);

									modifiedList = existingSavedList;
								}else{
									modifiedList = existingSavedList + "----" + entry + "%@" + id;
								}
							}else{
								modifiedList = entry + "%@" + id;
							}
						}else{
							modifiedList = entry + "%@" + id;
						}
					}else{
						modifiedList = entry + "%@" + id;
					}
					
					SharedPreferences.Editor editor = userSaves.edit();
					editor.putString(key, modifiedList);
					// commit() writes synchronously, which is done here on this background thread.
					editor.commit();
				}
				}
			}
		};
		appendToSharedPref.start();
		
	}

}
