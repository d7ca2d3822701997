/*
 * Steps the remote screen back one navigation level by changing the shared static state in MyAV
 * and AppState. When activeDeviceIndex is not 999 it rebuilds the remote layout through
 * RemoteLayoutBuilder. At navDepth 1 it first resets the orientation, moves the active index to
 * the first device row whose column 2 is AVR or AMP, and clears command fields of that device's
 * queue before rebuilding. Both branches end by decrementing navDepth, zeroing forcedUpdate and
 * setting pinStatus to 11.
 */
package com.ixveren.myav.ui2;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;

/**
 * Handles navigation back to main screen
 */
public class BackNavigator {

	/**
	 * Navigate back to parent screen or main screen
	 */
	public void navigateBack(Activity activity, Context context, int selectedIndex) {

		// An open popup is closed before any state changes; a missing or hidden popup is left
		// alone.
		if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing()) {
			MyAV.popupWindow.dismiss();
		}
		if (MyAV.activeDeviceIndex != 999) {
			// Column 17 of the current device row takes the value of its column 2; the same copy
			// is made for the newly chosen row at depth 1.
			MyAV.deviceTable[MyAV.activeDeviceIndex][17] = MyAV.deviceTable[MyAV.activeDeviceIndex][2];
			MyAV.dlnaFolder=0;
			MyAV.frontPanelText = null;
			MyAV.currentMode = 1;
			// Wait until the busy flag is cleared
			while (MyAV.busy2) {
				MyAV.currentMode = 1;
			}
			AppState.pinStatus=9;
			if (MyAV.activeDeviceIndex != 999) {
				if (MyAV.navDepth==1) {
					activity.setRequestedOrientation(2);
					MyAV.currentOrientation=0;
					try {
						Thread.sleep(80);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Only the first 20 rows are scanned, in order, stopping at the first AVR or
					// AMP; if none matches, activeDeviceIndex keeps its earlier value.
					for (int n = 0; n < 20; n++) {
						if (MyAV.deviceTable[n][2] != null) {
							if (MyAV.deviceTable[n][2].equals("AVR") || MyAV.deviceTable[n][2].equals("AMP")) {
								MyAV.activeDeviceIndex = (n);
								MyAV.deviceTable[n][17] = MyAV.deviceTable[n][2];
								break;
							}
						}
					}
	        		// Walks the active device's queue up to the first entry whose field 0 is null,
	        		// at most 200 entries, resetting fields 13 and 15 of each entry.
	        		for (int q=0; q<200; q++) {
	        			if (MyAV.commandQueue[MyAV.activeDeviceIndex][q][0]==null) {
	        				break;
	        			}
	        			MyAV.commandQueue[MyAV.activeDeviceIndex][q][13]="";
	        			MyAV.commandQueue[MyAV.activeDeviceIndex][q][15]=null;
	        		}
					MyAV.deviceTable[MyAV.activeDeviceIndex][22]="";
					MyAV.currentDevice = 999; // no source's own screen (or player) is open any more
					MyAV.appState = 0;
					MyAV.busy = true;
					new RemoteLayoutBuilder().buildLayout(activity, context, MyAV.activeDeviceIndex, selectedIndex);
				} else {
					RemoteLayoutBuilder remoteLayoutBuilder = new RemoteLayoutBuilder();
					remoteLayoutBuilder.buildLayout(activity, context, MyAV.activeDeviceIndex, selectedIndex);
					MyAV.currentMode = 1;
				}
			}
			MyAV.modeChanged = 1;
			MyAV.deviceTable[MyAV.activeDeviceIndex][27]="";
			MyAV.navDepth--;
			MyAV.forcedUpdate=0;
			AppState.pinStatus=11;
		} else {
			MyAV.navDepth--;
			MyAV.forcedUpdate=0;
			AppState.pinStatus=11;
		}

	}
}
