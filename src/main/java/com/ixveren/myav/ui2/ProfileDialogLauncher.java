package com.ixveren.myav.ui2;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.crypto.DialogsLoader;
import com.ixveren.myav.ui.dialog.DropDownMenu;
import com.ixveren.myav.buttons.listeners.ButtonActionHandler;

import java.util.ArrayList;

/**
 * Shows profile selection dialog for AVR profile switching
 */
public class ProfileDialogLauncher {
	
	/**
	 * Display profile selection dropdown with available profiles
	 */
	public void showProfileDialog(Activity activity, Context context, int x, LinearLayout menuButton, int zoneId) {
		int len = MyAV.profileList.size();
		// The menu appears only with more than one profile, so with three profiles the actions
		// are PROFILE-0, PROFILE-1 and PROFILE-2.
		if (len > 1) {
			ArrayList<String> list1 = new ArrayList<String>();
			ArrayList<String> list2 = new ArrayList<String>();
			ArrayList<String> list3 = new ArrayList<String>();
			for (int n = 0; n < len; n++) {
				list1.add(MyAV.profileList.get(n));
				list2.add("PROFILE-"+n);
				list3.add(""+zoneId);
			}
			new DropDownMenu().setup(activity, context, menuButton, new DialogsLoader().lookupText("dialog_profile"), list1, null, list2, list3, MyAV.currentProfile, new ButtonActionHandler().clickListener, 10000);
		}
	}
}
